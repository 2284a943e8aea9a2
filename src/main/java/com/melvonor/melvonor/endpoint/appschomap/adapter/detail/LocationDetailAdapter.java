/*
 * Shows a single detail row for one place. The row holds the description as linkified, tappable
 * text. The address and place name are stored in the direction button's tag, and
 * LocationDetailHolder reads that tag back when the button is tapped.
 */
package com.melvonor.melvonor.endpoint.appschomap.adapter.detail;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.appschov2.essec.R;

public class LocationDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String description;
    private String placeName;
    private String address;

    public LocationDetailAdapter(String description, Context context, String placeName, String address) {
        this.description = description;
        this.placeName = placeName;
        this.address = address;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_bottom_view_item_detail, parent, false);
        return new LocationDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocationDetailHolder locationDetailHolder = (LocationDetailHolder) holder;

        locationDetailHolder.getDetailView().setText(DimensionUtils.linkifyText(description, 15));
        // LinkMovementMethod makes the link spans from linkifyText react to taps, which they would
        // not do with the plain text view setup.
        locationDetailHolder.getDetailView().setMovementMethod(LinkMovementMethod.getInstance());
        // The tag has the form "address,placeName", and LocationDetailHolder.onClick turns it into
        // the destination of a directions request.
        locationDetailHolder.getDirectionButton().setTag(address + "," + this.placeName);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the strings hold.
        return 1;
    }
}
