/*
 * Holds one directory row and looks up its name, role and picture views once, when the row is
 * created. A tap anywhere on the row opens DetailDirectoryActivity, passing the entry that the
 * adapter stored in the name view's tag as the "DATA" extra.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.directory.DetailDirectoryActivity;
import com.melvonor.appschov2.essec.R;

public class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatTextView nameView, roleView;
    private final AppCompatImageView imageView;

    public DirectoryViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        roleView = itemView.findViewById(R.id.role);
        imageView = itemView.findViewById(R.id.profile_img);
        // The listener is set on the whole item view, so the entire row responds to taps, not just
        // the text.
        itemView.setOnClickListener(this);
    }

    public AppCompatTextView getNameView() {
        return nameView;
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }

    public AppCompatTextView getRoleView() {
        return roleView;
    }

    @Override
    public void onClick(View v) {
        Intent detailDirectory = new Intent(v.getContext(), DetailDirectoryActivity.class);
        // The tag is set again on every bind, so after a view is recycled a tap still opens the
        // entry currently shown in that row.
        detailDirectory.putExtra("DATA", (DirectoryResponse) nameView.getTag());
        v.getContext().startActivity(detailDirectory);
    }
}
