/*
 * Holds the title, description and clickable layout of one plan row, each found once by id when
 * the holder is built. BottomPlanAdapter sets text, visibility and the click listener through the
 * getters on every bind, so the holder itself keeps no plan data.
 */
package com.melvonor.melvonor.endpoint.appschomap.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

public class BottomPlanHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView, descView;
    private final LinearLayoutCompat locationLayout;

    public BottomPlanHolder(final View view) {
        super(view);
        locationLayout = view.findViewById(R.id.linear_location);
        titleView = view.findViewById(R.id.title_plan);
        descView = view.findViewById(R.id.desc_plan);
    }

    public AppCompatTextView getDescView() {
        return descView;
    }

    public LinearLayoutCompat getLocationLayout() {
        return locationLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
