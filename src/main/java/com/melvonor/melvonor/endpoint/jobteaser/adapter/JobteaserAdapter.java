/*
 * Turns a list of JobteaserResponse rows into RecyclerView items, optionally with one status card
 * in front. The viewMode field steers three methods together: getItemCount adds one slot when the
 * mode is not 0, getItemViewType decides which positions are status cards, and onBindViewHolder
 * shifts job positions back by one to index into items. onCreateViewHolder inflates a
 * FailureViewHolder for status cards and a JobteaserViewHolder otherwise, handing the latter the
 * source value. A non-empty filter set through updateJobs switches binding to highlighted text.
 */
package com.melvonor.melvonor.endpoint.jobteaser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Adapter to show list of jobs of Jobteaser
 */

public class JobteaserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JobteaserResponse> items;
    private Context context;
    private int source;
    /**
     * Display text for the status cards: reformatted by the second constructor, left null by the
     * first.
     */
    private String lastUpdate;

    /**
     * Mode 0 shows only job rows; any other value adds one row to the count.
     */
    private Integer viewMode = 0;
    /**
     * Empty means plain binding; replaced on each updateJobs call.
     */
    private String filter = "";

    public JobteaserAdapter(List<JobteaserResponse> items, Context context, int source) {
        this.items = items;
        this.context = context;
        this.source = source;
    }

    /**
     * Replaces the list and filter and rebinds every row; viewMode is unchanged, so any status
     * card stays at position 0.
     */
    public void updateJobs(List<JobteaserResponse> items, String filter) {
        this.items = items;
        this.filter = filter;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both status types share one layout; only the text set in onBindViewHolder differs.
        if (viewType == DimensionUtils.VIEW_TYPE_FAILURE ||
                viewType == DimensionUtils.VIEW_TYPE_LAST_UPDATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new FailureViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_jobteaser, parent, false);
        return new JobteaserViewHolder(view, source);
    }

    /**
     * When a container layout is given, it is hidden or shown instead of the text view. Text is
     * only written for non-empty values, so a hidden view may keep an earlier row's text. The
     * value must not be null, which the JobteaserResponse getters ensure by returning "" for null
     * fields.
     */
    public void bindTextOrHide(String value, AppCompatTextView appCompatTextView, View layout) {
        if (layout != null) {
            layout.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            appCompatTextView.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (!value.isEmpty()) {
            appCompatTextView.setText(value);
        }
    }

    public JobteaserAdapter(List<JobteaserResponse> items, Context context, Integer viewMode, String lastUpdate, int source) {
        this.items = items;
        this.viewMode = viewMode;
        this.source = source;
        try {
            // Input in the "yyyy-MM-dd HH:mm:ss Z" form is reduced to the day and short month name
            // in the device locale; on a ParseException the raw string is kept as given.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            Date date = simpleDateFormat.parse(lastUpdate);
            this.lastUpdate = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
        } catch (ParseException err) {
            this.lastUpdate = lastUpdate;
        }
        this.context = context;
    }

    /**
     * Job rows are filled from items at the shifted position. The title view's tag receives the
     * item link, which JobteaserViewHolder's click listener reads, so it is rewritten on every
     * bind of a recycled holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == DimensionUtils.VIEW_TYPE_JOB) {
            // any mode other than 0 puts an extra card in front of the items
            if (viewMode != 0) {
                position = position - 1;
            }

            JobteaserViewHolder jobteaserViewHolder = (JobteaserViewHolder) holder;

            // Without a filter the raw strings are set directly; with one, each field is first
            // converted from HTML to plain text and then passed with the filter to
            // highlightFields.
            if (filter.isEmpty()) {
                jobteaserViewHolder.getTitleView().setText(items.get(position).getTitle());
                jobteaserViewHolder.getDeadlineView().setText(items.get(position).getDeadline());
                jobteaserViewHolder.getTypeView().setText(items.get(position).getType());
            } else {
                String title = DimensionUtils.fromHtml(context, items.get(position).getTitle()).toString();
                String deadline = DimensionUtils.fromHtml(context, items.get(position).getDeadline()).toString();
                String type = DimensionUtils.fromHtml(context, items.get(position).getType()).toString();
                DimensionUtils.highlightFields(context, jobteaserViewHolder.getTitleView(),
                        jobteaserViewHolder.getDeadlineView(), jobteaserViewHolder.getTypeView(),
                        filter, title, deadline, type);
            }

            // add tag
            jobteaserViewHolder.getTitleView().setTag(items.get(position).getLink());

            // Company, position and location are hidden when empty rather than shown blank.
            bindTextOrHide(items.get(position).getCompany(), jobteaserViewHolder.getCompanyView(), null);
            bindTextOrHide(items.get(position).getPosition(), jobteaserViewHolder.getPositionView(), null);
            bindTextOrHide(items.get(position).getLocation(), jobteaserViewHolder.getLocationView(), null);


            // An empty logo URL hides the image; otherwise it is made visible again, since a
            // recycled holder may have hidden it, and loaded with a placeholder.
            if (items.get(position).getLogo().isEmpty()) {
                jobteaserViewHolder.getLogoView().setVisibility(View.GONE);
            } else {
                jobteaserViewHolder.getLogoView().setVisibility(View.VISIBLE);
                ImageLoader imageLoader = new ImageLoader(context, items.get(position).getLogo());
                imageLoader.loadWithPlaceholder(jobteaserViewHolder.getLogoView(), R.drawable.placeholder);
            }
        } else if (getItemViewType(position) == DimensionUtils.VIEW_TYPE_LAST_UPDATE) {
            // Empty and error modes put lastUpdate on the card as is.
            FailureViewHolder failureViewHolder = (FailureViewHolder) holder;
            failureViewHolder.getMessageView().setText(lastUpdate);
        } else {
            // Offline card: when lastUpdate is non-empty, the label becomes the last_update
            // string, a space and the date. When offline, that label is inserted after a newline
            // into the no_internet_text format; otherwise it is shown alone.
            String lastUpdated = "";
            if (lastUpdate.length() > 0) {
                lastUpdated = context.getText(R.string.last_update) + " " + lastUpdate;
            }
            String message = "";
            if (!NetworkUtils.isConnected(context)) {
                message = context.getString(R.string.no_internet_text, "\n" + lastUpdated);
            } else {
                message = lastUpdated;
            }
            FailureViewHolder failureViewHolder = (FailureViewHolder) holder;
            failureViewHolder.getMessageView().setText(message);
        }
    }

    /**
     * Empty and error modes map every position to the last-update card; offline mode maps only
     * position 0 to the failure card and the rest to jobs.
     */
    @Override
    public int getItemViewType(int position) {
        if (viewMode.equals(DimensionUtils.VIEW_MODE_EMPTY) ||
                viewMode.equals(DimensionUtils.VIEW_MODE_ERROR)) {
            return DimensionUtils.VIEW_TYPE_LAST_UPDATE;
        } else if (viewMode.equals(DimensionUtils.VIEW_MODE_OFFLINE) && (position == 0)) {
            return DimensionUtils.VIEW_TYPE_FAILURE;
        }
        return DimensionUtils.VIEW_TYPE_JOB;
    }

    /**
     * Example: 3 items in offline mode give 4 rows, and positions 1 to 3 bind items 0 to 2; in
     * empty mode with no items the count is 1, the single message card.
     */
    @Override
    public int getItemCount() {
        return (viewMode == 0 ? items.size() : items.size() + 1);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
