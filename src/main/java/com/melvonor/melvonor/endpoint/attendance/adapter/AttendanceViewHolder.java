/*
 * Finds each row view once by id in the constructor and hands it out through getters.
 * AttendanceAdapter sets text and visibility on these views at every bind, so the holder carries
 * no entry data between binds.
 */
package com.melvonor.melvonor.endpoint.attendance.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

/**
 * Holds the five text views of one attendance row. The adapter shows details and justification
 * only when they are not empty.
 */
public class AttendanceViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView;
    private final AppCompatTextView detailsView;
    private final AppCompatTextView startView;
    private final AppCompatTextView endView;
    private final AppCompatTextView justificationView;

    public AttendanceViewHolder(final View view) {
        super(view);
        titleView = view.findViewById(R.id.attendance_title);
        detailsView = view.findViewById(R.id.attendance_details);
        // The start and end views receive either the formatted "day at time" text or, when parsing
        // fails, the raw start and end strings.
        startView = view.findViewById(R.id.start_text);
        endView = view.findViewById(R.id.end_text);
        justificationView = view.findViewById(R.id.attendance_justification);
    }

    public AppCompatTextView getDetailsView() {
        return detailsView;
    }

    public AppCompatTextView getEndView() {
        return endView;
    }

    public AppCompatTextView getJustificationView() {
        return justificationView;
    }

    public AppCompatTextView getStartView() {
        return startView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
