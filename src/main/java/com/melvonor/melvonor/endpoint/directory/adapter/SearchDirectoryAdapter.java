/*
 * Shows directory search results together with the query that produced them. If the query is
 * shorter than 3 characters or there are no results, the adapter shows one message row. That row
 * prompts for a search when the query is empty, asks for more characters when it is shorter than
 * 3, and otherwise says the query was not found. Result rows are bound like bookmark rows, and
 * each entry is set as the name view's tag so DirectoryViewHolder can open its details.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_ITEM;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_MESSAGE;
import static com.melvonor.melvonor.utils.DimensionUtils.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.navigation.ImageHelper;
import com.melvonor.melvonor.utils.offline.InternetTextViewHolder;
import com.melvonor.appschov2.essec.R;

import java.util.List;

public class SearchDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private transient List<DirectoryResponse> items;
    private transient String search = "";
    private transient Context context;

    public SearchDirectoryAdapter(List<DirectoryResponse> items, Context context, String search) {
        this.items = items;
        this.context = context;
        this.search = search;
    }

    /**
     * Stores results and query together, since the message text and the row type both depend on
     * the query.
     */
    public void updateResults(List<DirectoryResponse> results, String search) {
        this.items = results;
        this.search = search;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_MESSAGE) {
            holder = new InternetTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false));
        } else {
            holder = new DirectoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout .row_directory, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list index comes from the holder's adapter position, while the view type check below
        // uses the position argument.
        int positionResult = holder.getAdapterPosition();

        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            DirectoryViewHolder directoryViewHolder = (DirectoryViewHolder) holder;
            directoryViewHolder.getNameView().setText(items.get(positionResult).getName());
            directoryViewHolder.getNameView().setTag(items.get(positionResult));
            directoryViewHolder.getRoleView().setText(items.get(positionResult).getTitle());

            if (items.get(positionResult).getPicture() != null && !items.get(positionResult).getPicture().isEmpty()) {
                ImageLoader imageLoaderDirectory = new ImageLoader(context.getApplicationContext(), ImageHelper.getAuthenticatedUrl(context, items.get(positionResult).getPicture()));
                imageLoaderDirectory.loadWithBorder(directoryViewHolder.getImageView(), R.drawable.profile_default, (int) dpToPx(context.getResources(), 2.0F), Color.WHITE);
            } else {
                ImageLoader imageLoaderDirectory = new ImageLoader(context.getApplicationContext(), "");
                imageLoaderDirectory.loadWithBorder(directoryViewHolder.getImageView(), R.drawable.profile_default, (int) dpToPx(context.getResources(), 2.0F), Color.WHITE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_MESSAGE) {
            InternetTextViewHolder messageHolder = (InternetTextViewHolder) holder;
            String msg;
            // Gravity is set on every bind, so the message sits at the top centre of the row.
            messageHolder.getInternetText().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            if (search.isEmpty()) {
                msg = context.getString(R.string.search_msg);
            } else if (search.length() < 3) {
                msg = context.getString(R.string.limit_search);
            } else {
                // A query "smith" with no results shows "smith " followed by the not-found text.
                msg = search + " " + context.getString(R.string.search_not_found);
            }
            messageHolder.getInternetText().setText(msg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The length test comes first, so a query under 3 characters shows the message even when
        // results are present.
        if (search.length() < 3 || items.isEmpty()) {
            return VIEW_TYPE_MESSAGE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // An empty result list still gives one row so the message can appear.
        return items.isEmpty() ?  1 : items.size();
    }
}
