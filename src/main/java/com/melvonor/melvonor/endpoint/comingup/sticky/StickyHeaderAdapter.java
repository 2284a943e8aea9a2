package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// The class to adapt a RecyclerView.Adapter to be able to be put in StickyHeaderItemDecoration
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    //return the header id for item
    long getHeaderId(int position);

    //create the viewholder for header
    T onCreateHeaderViewHolder(ViewGroup parent);

    //binds the data to the viewholder for the given postion
    void onBindHeaderViewHolder(T viewholder, int position);

}
