package com.melvonor.melvonor.endpoint.twitter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeAdapter;
import com.melvonor.melvonor.utils.DimensionUtils;

import java.util.List;

/**
 * Adapter to show the list of Twitter posts: the video list's rows, cards and modes, with each
 * post's text under its title.
 */
public class TwitterAdapter extends YoutubeAdapter {

    public TwitterAdapter(List<TwitterResponse> items, Context context) {
        super(items, context);
    }

    public TwitterAdapter(List<TwitterResponse> items, Context context, Integer state, String lastUpdate) {
        super(items, context, state, lastUpdate);
    }

    /**
     * Replaces the list with the search results and redraws every row.
     */
    public void applyFilter(List<TwitterResponse> items, String filter) {
        updateItems(items, filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DimensionUtils.VIEW_TYPE_ITEM) {
            return new TwitterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_twitter, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof TwitterViewHolder) {
            ((TwitterViewHolder) holder).contentView.setText(((TwitterResponse) getItem(position)).getContent());
        }
    }

    /**
     * One post: its title, text and picture. A tap opens the post's link kept in the row's tag.
     */
    static class TwitterViewHolder extends YoutubeViewHolder {

        final AppCompatTextView contentView;

        TwitterViewHolder(View itemView) {
            super(itemView, R.id.twitter_title, R.id.twitter_picture);
            contentView = itemView.findViewById(R.id.twitter_content);
        }
    }
}
