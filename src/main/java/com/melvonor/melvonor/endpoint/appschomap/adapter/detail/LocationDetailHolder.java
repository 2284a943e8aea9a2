/*
 * Holds the detail text view and the direction button of the detail row, and acts as the button's
 * own click listener. When tapped, it reads the "address,placeName" string that
 * LocationDetailAdapter stored in the button tag and opens a Google Maps directions URL with an
 * ACTION_VIEW intent.
 */
package com.melvonor.melvonor.endpoint.appschomap.adapter.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

public class LocationDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatTextView detailView;
    private final AppCompatButton directionButton;

    public LocationDetailHolder(final View view) {
        super(view);
        detailView = view.findViewById(R.id.detail);
        directionButton = view.findViewById(R.id.direction);
        directionButton.setOnClickListener(this);
    }

    public AppCompatTextView getDetailView() {
        return detailView;
    }

    public AppCompatButton getDirectionButton() {
        return directionButton;
    }

    @Override
    public void onClick(View v) {
        // Uri.encode escapes the commas and spaces of the tag so that the whole string travels as
        // the single daddr query value.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode((String) directionButton.getTag())));
        // The activity is started from the tapped view's own context, so no context needs to be
        // kept in the holder.
        v.getContext().startActivity(intent);
    }
}
