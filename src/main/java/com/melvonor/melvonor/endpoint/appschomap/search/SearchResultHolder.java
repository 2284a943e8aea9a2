/*
 * Gives SearchResultAdapter the views of one inflated search row: on each bind the adapter reads
 * them through the getters, sets the title and ancestor names, and puts its click listener on the
 * layout.
 */
package com.melvonor.melvonor.endpoint.appschomap.search;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

/**
 * Holds the title, ancestor-names text and clickable layout of one search row.
 */
public class SearchResultHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView, hierarchyView;
    private final LinearLayoutCompat locationLayout;

    public SearchResultHolder(final View view) {
        super(view);
        // row_search_map must contain all three ids, or the lookup gives null and the adapter's
        // setText fails on bind.
        locationLayout = view.findViewById(R.id.linear_location);
        titleView = view.findViewById(R.id.title_plan);
        hierarchyView = view.findViewById(R.id.hierarchy_plan);
    }

    public AppCompatTextView getHierarchyView() {
        return hierarchyView;
    }

    /**
     * The adapter's click listener goes on this layout, not on the whole row view.
     */
    public LinearLayoutCompat getLocationLayout() {
        return locationLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
