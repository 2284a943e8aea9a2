package com.melvonor.melvonor.endpoint.youtube.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.offline.FailureViewHolder;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to show the list of YouTube videos. In empty mode the only row is the message card; in
 * offline mode row 0 is the last-update card and the videos follow.
 */
public class YoutubeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<? extends YoutubeResponse> items;
    private Context context;
    private String lastUpdate;

    private Integer viewMode = 0;

    public YoutubeAdapter(List<? extends YoutubeResponse> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * lastUpdate is the message in empty mode, the reply's timestamp in offline mode. A timestamp
     * "yyyy-MM-dd HH:mm:ss Z" is shown as day plus short month name; other text is kept unchanged.
     */
    public YoutubeAdapter(List<? extends YoutubeResponse> items, Context context, Integer viewMode, String lastUpdate) {
        this.items = items;
        this.context = context;
        this.viewMode = viewMode;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(lastUpdate);
            this.lastUpdate = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
        } catch (ParseException err) {
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * Replaces the list with the search results and redraws every row.
     */
    public void updateItems(List<? extends YoutubeResponse> items, String filter) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DimensionUtils.VIEW_TYPE_ITEM) {
            return new YoutubeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_youtube, parent, false),
                    R.id.youtube_title, R.id.youtube_picture);
        }
        return new FailureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == DimensionUtils.VIEW_TYPE_ITEM) {
            YoutubeResponse item = getItem(position);
            YoutubeViewHolder youtubeViewHolder = (YoutubeViewHolder) holder;
            youtubeViewHolder.titleView.setText(item.getTitle());
            youtubeViewHolder.itemView.setTag(item.getLink());
            if (item.getPicture().isEmpty()) {
                youtubeViewHolder.pictureView.setVisibility(View.GONE);
            } else {
                youtubeViewHolder.pictureView.setVisibility(View.VISIBLE);
                new ImageLoader(context, item.getPicture()).loadWithPlaceholder(youtubeViewHolder.pictureView, R.drawable.placeholder);
            }
        } else if (viewMode.equals(DimensionUtils.VIEW_MODE_EMPTY)) {
            ((FailureViewHolder) holder).getMessageView().setText(lastUpdate);
        } else {
            // The last-update card; offline, it is folded into the no-internet text.
            String lastUpdated = lastUpdate.isEmpty() ? "" : context.getText(R.string.last_update) + " " + lastUpdate;
            String message = NetworkUtils.isConnected(context) ? lastUpdated : context.getString(R.string.no_internet_text, "\n" + lastUpdated);
            ((FailureViewHolder) holder).getMessageView().setText(message);
        }
    }

    /** The item shown at an item row. */
    protected YoutubeResponse getItem(int position) {
        return items.get(viewMode == 0 ? position : position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (viewMode.equals(DimensionUtils.VIEW_MODE_EMPTY) ||
                (viewMode.equals(DimensionUtils.VIEW_MODE_OFFLINE) && position == 0)) {
            return DimensionUtils.VIEW_TYPE_FAILURE;
        }
        return DimensionUtils.VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (viewMode.equals(DimensionUtils.VIEW_MODE_EMPTY)) {
            return 1;
        }
        return viewMode == 0 ? items.size() : items.size() + 1;
    }

    /**
     * One video: its picture and title. A tap opens the video link kept in the row's tag.
     */
    protected static class YoutubeViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView titleView;
        final AppCompatImageView pictureView;

        protected YoutubeViewHolder(View itemView, int titleId, int pictureId) {
            super(itemView);
            titleView = itemView.findViewById(titleId);
            pictureView = itemView.findViewById(pictureId);
            itemView.setOnClickListener(view -> {
                String link = (String) view.getTag();
                if (!link.isEmpty()) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }
    }
}
