/*
 * Holds one failure or last-update row and looks up its internet_text view once at construction,
 * so an adapter sets the message through getMessageView without searching the row again.
 */
package com.melvonor.melvonor.utils.offline;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

/**
 * The failure / last-update card (row_internet_card_failure).
 */
public class FailureViewHolder extends RecyclerView.ViewHolder {

    private final TextView messageView;

    public FailureViewHolder(@NonNull View itemView) {
        super(itemView);
        messageView = itemView.findViewById(R.id.internet_text);
    }

    public TextView getMessageView() {
        return messageView;
    }
}
