/*
 * Collects the RecyclerView, the header adapter and the list adapter, then build() joins them. It
 * creates a StickyHeaderHelper with sticky headers on and wraps it in a
 * StickyHeaderItemDecoration. It also registers that decoration's data observer on the adapter so
 * the helper's caches follow data changes. All three setters need calling before build.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import androidx.recyclerview.widget.RecyclerView;

// builder to build StickyHeaderItemDecoration
public class StickyHeaderBuilder {
    private boolean stickyEnabled = true;
    private RecyclerView recyclerView;
    private StickyHeaderAdapter headerAdapter;
    private RecyclerView.Adapter adapter;

    //sets the recyclerview
    public StickyHeaderBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    //the header adapter
    public StickyHeaderBuilder setHeaderAdapter(StickyHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        return this;
    }

    // the adapter must have stable ids
    public StickyHeaderBuilder setAdapter(RecyclerView.Adapter adapter) {
        // Checked here because the helper caches header heights by holder item id.
        if (!adapter.hasStableIds()) {
            throw new IllegalArgumentException("Adapter must have stable ids");
        }
        this.adapter = adapter;
        return this;
    }

    //creating the StickyHeaderItemDecoration
    public StickyHeaderItemDecoration build() {
        final StickyHeaderHelper headerHelper = new StickyHeaderHelper(recyclerView, headerAdapter, stickyEnabled);
        final StickyHeaderItemDecoration decor = new StickyHeaderItemDecoration(headerHelper);
        decor.registerAdapterObserver(adapter);
        return decor;
    }

}
