/*
 * Lists attendance entries, each with a title, optional details and justification, and start and
 * end times shown as a weekday date plus a clock time. A non-zero viewType adds one row to the
 * count. In the error or empty state, every row becomes a failure card showing lastUpdate. In the
 * offline state, only row 0 is a card that shows the last update and, when there is no connection,
 * a no-internet message, and the entries follow it shifted down by one. Item ids are plain
 * positions.
 */
package com.melvonor.melvonor.endpoint.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.offline.FailureViewHolder;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AttendanceResponse> responses;
    private Context context;
    /**
     * 0 means a plain list with no status card, and any other value adds one row in getItemCount.
     */
    private Integer viewType = 0;
    private String lastUpdate;

    /**
     * Parses the incoming start and end text. dayFormat and timeFormat then rebuild each value as
     * "<weekday, day month year> <at> <HH:mm>" in the device locale.
     */
    SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Leaves viewType at 0 and lastUpdate null, giving a plain list of entries.
     */
    public AttendanceAdapter(List<AttendanceResponse> responses, Context context) {
        this.responses = responses;
        this.context = context;
        setHasStableIds(true);
    }

    public AttendanceAdapter(List<AttendanceResponse> responses, Context context, Integer viewType, String lastUpdate) {
        this.responses = responses;
        this.viewType = viewType;
        try {
            // The zone-aware input is shortened to day and short month name, so a timestamp on the
            // 5th of a month shows as "5" followed by that month's short name.
            SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            Date date = updateDateFormat.parse(lastUpdate);
            SimpleDateFormat updatedDateTextFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
            this.lastUpdate = updatedDateTextFormat.format(date);
        } catch (ParseException parsingException) {
            // Not in the expected date format: keep the text as it is
            this.lastUpdate = lastUpdate;
        }
        this.context = context;
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // In the error and empty states every position becomes a failure card, while the offline
        // state turns only position 0 into one.
        if (viewType.equals(DimensionUtils.STATE_ERROR) || viewType.equals(DimensionUtils.STATE_EMPTY)) {
            return DimensionUtils.VIEW_TYPE_ERROR;
        } else if (viewType.equals(DimensionUtils.STATE_OFFLINE) && position == 0) {
            return DimensionUtils.VIEW_TYPE_OFFLINE;
        }
        return DimensionUtils.VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Offline and error rows share one layout and holder and differ only in the message that
        // onBindViewHolder sets.
        if (viewType == DimensionUtils.VIEW_TYPE_OFFLINE.intValue() || viewType == DimensionUtils.VIEW_TYPE_ERROR.intValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new FailureViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendance, parent, false);
            return new AttendanceViewHolder(view);
        }
    }

    /**
     * Callers get an empty list instead of null when no list was given.
     */
    public List<AttendanceResponse> getResponses() {
        return this.responses == null ? new ArrayList<>() : this.responses;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == DimensionUtils.VIEW_TYPE_ITEM) {

            // The first row is taken by the status card
            if (viewType != 0) {
                // With the offline card and 3 responses there are 4 rows, and row 2 shows
                // responses.get(1).
                position = position - 1;
            }

            final AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;
            attendanceViewHolder.getTitleView().setText(responses.get(position).getTitle());
            // getDetails and getJustification return "" for null, so trim and isEmpty are safe on
            // missing values.
            String details = responses.get(position).getDetails().trim();
            if (details.isEmpty()) {
                attendanceViewHolder.getDetailsView().setVisibility(View.GONE);
            } else {
                attendanceViewHolder.getDetailsView().setVisibility(View.VISIBLE);
                attendanceViewHolder.getDetailsView().setText(details);
            }
            String justification = responses.get(position).getJustification().trim();
            if (!justification.isEmpty()) {
                attendanceViewHolder.getJustificationView().setVisibility(View.VISIBLE);
                attendanceViewHolder.getJustificationView().setText(justification);
            } else {
                attendanceViewHolder.getJustificationView().setVisibility(View.GONE);
            }
            try {
                // If start or end does not match startFormat, the start and end views show both as
                // they came and the error is printed.
                Date startDate = startFormat.parse(responses.get(position).getStart());
                Date endDate = startFormat.parse(responses.get(position).getEnd());

                String startText = dayFormat.format(startDate) + " " + context.getText(R.string.at) + " " + timeFormat.format(startDate);
                String endText = dayFormat.format(endDate) + " " + context.getText(R.string.at) + " " + timeFormat.format(endDate);

                attendanceViewHolder.getStartView().setText(startText);
                attendanceViewHolder.getEndView().setText(endText);

            } catch (ParseException parsingException) {
                attendanceViewHolder.getStartView().setText(responses.get(position).getStart());
                attendanceViewHolder.getEndView().setText(responses.get(position).getEnd());
                parsingException.printStackTrace();
            }
        } else if (getItemViewType(position) == DimensionUtils.VIEW_TYPE_ERROR) {
            final FailureViewHolder failureViewHolder = (FailureViewHolder) holder;
            // The error card shows the lastUpdate text itself, reformatted to "d MMM" if it parsed
            // as a date.
            failureViewHolder.getMessageView().setText(lastUpdate);
        } else {
            String updateText = "";
            // An empty lastUpdate leaves only the no-internet text, if any, and when connected it
            // leaves the card message empty.
            if (lastUpdate.length() > 0) {
                updateText = context.getText(R.string.last_update) + " " + lastUpdate;
            }
            if (!NetworkUtils.isConnected(context)) {
                // The update line, prefixed with a newline, is passed as the format argument of
                // the no_internet_text string resource.
                updateText = context.getString(R.string.no_internet_text, "\n" + updateText);
            }
            final FailureViewHolder failureViewHolder = (FailureViewHolder) holder;
            failureViewHolder.getMessageView().setText(updateText);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 responses this gives 3 rows when viewType is 0 and 4 otherwise.
        return viewType == 0 ? responses.size() : responses.size() + 1;
    }

    // The item id is the adapter position: a new list gets a new adapter, so rows never shift here.
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        holder.setIsRecyclable(false);
        super.onViewRecycled(holder);
    }
}
