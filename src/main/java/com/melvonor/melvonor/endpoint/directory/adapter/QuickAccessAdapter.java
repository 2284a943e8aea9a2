/*
 * Lists quick-access contacts, each with location, mail and phone buttons. A button is enabled and
 * tinted with the theme color only when its value is present, and the value is stored as the
 * button's tag. An integer state decides the row layout: loading or empty shows message rows, an
 * error adds a failure row at position 0, and any nonzero state adds one extra row to the count.
 * The constructor reformats the last-update timestamp into a short day-and-month form, and the
 * status rows show that text.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import static com.melvonor.melvonor.utils.DimensionUtils.STATE_EMPTY;
import static com.melvonor.melvonor.utils.DimensionUtils.STATE_ERROR;
import static com.melvonor.melvonor.utils.DimensionUtils.STATE_LOADING;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_FAILURE;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_ITEM;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_MESSAGE;
import static com.melvonor.melvonor.utils.NetworkUtils.isConnected;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.offline.FailureViewHolder;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuickAccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private transient List<QuickAccessResponse> items;
    private transient String lastUpdate;
    private transient Integer state = 0;
    private transient Context context;

    /**
     * A lastUpdate that matches "yyyy-MM-dd HH:mm:ss Z" is shown as day and abbreviated month in
     * the device locale. A string that fails to parse is kept exactly as given.
     */
    public QuickAccessAdapter(List<QuickAccessResponse> items, Context context, Integer state, String lastUpdate) {
        this.items = items;
        this.state = state;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
        
        try {
            Date lastUpdateDate = sdf.parse(lastUpdate);
            this.lastUpdate = dateFormat.format(lastUpdateDate);
        } catch (ParseException ex) {
            this.lastUpdate = lastUpdate;
        }
        
        this.context = context;
    }

    /**
     * Replaces the list reference and state together, then redraws, because the state changes both
     * the row count and the row types.
     */
    public void updateItems(List<QuickAccessResponse> items, Integer state) {
        this.items = items;
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Stores lastUpdate exactly as passed, without the constructor's parse and reformat step.
     */
    public void setItemsAndUpdate(List<QuickAccessResponse> items, Integer state, String lastUpdate) {
        this.lastUpdate = lastUpdate;
        updateItems(items, state);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Message and failure rows share the failure card layout and differ only in the text bound
        // to them.
        if (viewType == VIEW_TYPE_MESSAGE || viewType == VIEW_TYPE_FAILURE) {
            holder = new FailureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false));
        } else {
            holder = new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_access, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // skip the header row when one is shown
            int offset = (this.state != 0) ? position-1 : position;
            ContactViewHolder holder = (ContactViewHolder) rawHolder;

            holder.getTitleView().setText(items.get(offset).getTitle());
            
            // getLocation returns "" for null, so a missing location greys out and disables the
            // button.
            if (items.get(offset).getLocation().isEmpty()) {
                // SRC_ATOP tints only the icon's opaque pixels, so the button keeps its shape
                // while the gray marks it as unavailable.
                holder.getPositionButton().setColorFilter(ContextCompat.getColor(context, android.R.color.darker_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.getPositionButton().setEnabled(false);
            } else {
                holder.getPositionButton().setColorFilter(ContextCompat.getColor(context, R.color.colorAppThemePrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                // The button's tag carries the raw value, so its click handling can read it
                // without going back to the list.
                holder.getPositionButton().setTag(items.get(offset).getLocation());
                holder.getPositionButton().setEnabled(true);
            }

            if (items.get(offset).getEmail().isEmpty()) {
                holder.getMailButton().setColorFilter(ContextCompat.getColor(context, android.R.color.darker_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.getMailButton().setEnabled(false);
            } else {
                holder.getMailButton().setColorFilter(ContextCompat.getColor(context, R.color.colorAppThemePrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.getMailButton().setTag(items.get(offset).getEmail());
                holder.getMailButton().setEnabled(true);
            }

            if (items.get(offset).getPhone().isEmpty()) {
                holder.getPhoneButton().setColorFilter(ContextCompat.getColor(context, android.R.color.darker_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.getPhoneButton().setEnabled(false);
            } else {
                holder.getPhoneButton().setColorFilter(ContextCompat.getColor(context, R.color.colorAppThemePrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.getPhoneButton().setTag(items.get(offset).getPhone());
                holder.getPhoneButton().setEnabled(true);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_MESSAGE) {
            FailureViewHolder holder = (FailureViewHolder) rawHolder;
            // The message row shows the stored last-update text as it is.
            holder.getMessageView().setText(lastUpdate);
        } else {
            // Failure row: builds the last-update label followed by the date, and leaves it empty
            // when there is no date.
            String updateDateInfo = "";

            if (lastUpdate.length() > 0) {
                updateDateInfo += context.getText(R.string.last_update) + " " + lastUpdate;
            }

            // When offline, the text is inserted into the no-internet format string, on a new line
            // only if a date label was built; otherwise "" is inserted.
            if (!isConnected(context)) {
                updateDateInfo = updateDateInfo.isEmpty() ?
                        context.getString(R.string.no_internet_text, updateDateInfo) :
                        context.getString(R.string.no_internet_text,"\n" + updateDateInfo);
            }

            FailureViewHolder holder = (FailureViewHolder) rawHolder;
            holder.getMessageView().setText(updateDateInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Loading and empty states turn every position into a message row, however many items
        // there are.
        if (state.equals(STATE_LOADING) || state.equals(STATE_EMPTY))
            return VIEW_TYPE_MESSAGE;

        // In the error state only position 0 is the failure row; later positions are items shifted
        // back by one in onBindViewHolder.
        if (state.equals(STATE_ERROR) && position == 0)
            return VIEW_TYPE_FAILURE;

        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With an error state and 4 items the count is 5: position 0 is the failure row and
        // positions 1 to 4 bind items 0 to 3.
        return state == 0 ? items.size() : items.size() + 1;
    }
}
