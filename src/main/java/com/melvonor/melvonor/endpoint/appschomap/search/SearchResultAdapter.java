/*
 * Shows search results as rows that each give a plan title and a line of ancestor names. Four
 * parallel lists (plans, groupedIndices, names, coordinates) are read at the same position, and
 * getItemCount follows plans alone. A tap records a Countly event, puts a -1 marker at the head of
 * that row's index group, and hands the group and its coordinates to
 * MelvonorMapFragment.showSearchResult. updateData replaces all four lists together and rebinds.
 * Recycling any row resets the AnchorSheetBehavior to the stored peek height and a zero anchor
 * offset.
 */
package com.melvonor.melvonor.endpoint.appschomap.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.utils.AnchorSheetBehavior;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.appschov2.essec.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is always replaced by the constructor argument.
     */
    private List<Plan> plans = new ArrayList<>();
    private AnchorSheetBehavior anchorSheet;
    private int peekHeight;
    private MelvonorMapFragment fragment;
    /**
     * Must hold at least plans.size() entries, just like names and coordinates, since each is read
     * at every bound position.
     */
    private List<List<Integer>> groupedIndices;
    private List<String> names;
    private List<List<LatLng>> coordinates;

    public SearchResultAdapter(List<Plan> plans, AnchorSheetBehavior anchorSheet, int peekHeight, MelvonorMapFragment fragment, List<List<Integer>> groupedIndices, List<String> ancestorNames, List<List<LatLng>> coordinates) {
        this.anchorSheet = anchorSheet;
        this.peekHeight = peekHeight;
        this.plans = plans;
        this.fragment = fragment;
        this.groupedIndices = groupedIndices;
        this.names = ancestorNames;
        this.coordinates = coordinates;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_map, parent, false);
        return new SearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SearchResultHolder searchResultHolder = (SearchResultHolder) holder;

        // The lambda captures this value, so a tap uses the position from the time the row was
        // bound, not from the time of the tap.
        final int adapterPosition = holder.getAdapterPosition();
        searchResultHolder.getTitleView().setText(plans.get(adapterPosition).getTitle());
        searchResultHolder.getHierarchyView().setText(names.get(adapterPosition));
        searchResultHolder.getLocationLayout().setOnClickListener((view) -> {
            Countly.sharedInstance().recordEvent(new DefaultContextHandler().getSettingValue(view.getContext(), view.getContext().getString(R.string.countly_map_public_search), view.getContext().getString(R.string.countly_map_user_search)));

            // The group is changed in place, so the marker also stays in the list the caller
            // passed in. A group [4, 7] becomes [-1, 4, 7] on the first tap, and later taps leave
            // it as it is. get(0) needs each group to hold at least one entry.
            List<Integer> indices = groupedIndices.get(adapterPosition);

            // Put the -1 marker at the head of the list only once
            if (indices.get(0) != -1) {
                indices.add(0, -1);
            }

            fragment.showSearchResult(indices, coordinates.get(adapterPosition));
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public void updateData(List<Plan> plans, List<List<Integer>> groupedIndices, List<String> names, List<List<LatLng>> coordinates) {
        this.plans = plans;
        this.groupedIndices = groupedIndices;
        this.names = names;
        this.coordinates = coordinates;
        // Every visible row is rebound, so the click lambdas capture the new lists.
        this.notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs on each recycle, so scrolling results out of view puts the sheet back to its
        // initial peek height and zero anchor offset.
        this.anchorSheet.setPeekHeight(peekHeight);
        this.anchorSheet.setAnchorOffset(0.0F);
    }
}
