/*
 * Binds a list of Plan objects to clickable rows. Each row shows the plan title, followed by its
 * sublocation count when it has any, and shows the description only when it is not empty. A tap
 * records a Countly event and asks MelvonorMapFragment to select the tapped plan. All rows share
 * one lastClickTime, so taps on any rows less than 300 ms apart count once. updatePlans swaps in a
 * new list but does not notify the RecyclerView.
 */
package com.melvonor.melvonor.endpoint.appschomap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.appschov2.essec.R;

import java.util.List;

import ly.count.android.sdk.Countly;

public class BottomPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MelvonorMapFragment fragment;
    private List<Plan> plans;
    /**
     * Starts at construction time, so a tap within 300 ms of creating the adapter is also ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private Context context;

    public BottomPlanAdapter(List<Plan> plans, MelvonorMapFragment fragment) {
        this.fragment = fragment;
        this.plans = plans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_bottom_view_item, parent, false);
        // Kept from the most recently inflated row and used by onBindViewHolder to format
        // descriptions, so binding depends on at least one row having been created first.
        context = view.getContext();
        return new BottomPlanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final BottomPlanHolder bottomPlanHolder = (BottomPlanHolder) holder;
        // For a title "Library" with 3 sublocations the row reads "Library (3)", and with none it
        // reads just "Library".
        StringBuilder value = new StringBuilder(plans.get(position).getTitle());
        if (!plans.get(position).getSublocations().isEmpty()) {
            value.append(" (");
            value.append(plans.get(position).getSublocations().size());
            value.append(')');
        }
        String placeName = value.toString();
        bottomPlanHolder.getTitleView().setText(placeName);
        if (plans.get(position).getDescription().isEmpty()) {
            bottomPlanHolder.getDescView().setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE because a reused holder may have been hidden by an
            // earlier bind.
            bottomPlanHolder.getDescView().setVisibility(View.VISIBLE);
            bottomPlanHolder.getDescView().setText(DimensionUtils.formatDescription(context, plans.get(position).getDescription()));
        }
        bottomPlanHolder.getLocationLayout().setOnClickListener(v -> {
            long clickTime = System.currentTimeMillis();
            // Ignore clicks that come within 300 ms of the previous one
            if (clickTime - lastClickTime >= 300) {
                Countly.sharedInstance().recordEvent(new DefaultContextHandler().getSettingValue(v.getContext(), v.getContext().getString(R.string.countly_map_public_place), v.getContext().getString(R.string.countly_map_user_place)));
                lastClickTime = clickTime;
                // The position is read when the tap happens rather than when the row was bound, so
                // it follows the row if items have moved since binding.
                fragment.selectPlan(bottomPlanHolder.getAdapterPosition(), true);
            }
        });
    }

    /**
     * No notify call is made here, so the RecyclerView only picks up the new list, and its size
     * through getItemCount, once the caller notifies it.
     */
    public void updatePlans(List<Plan> plans) {
        this.plans = plans;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        holder.setIsRecyclable(false);
        super.onViewRecycled(holder);
    }
}
