/*
 * Holds the views of one coming-up card, looked up by id once when the holder is created, so
 * ComingUpAdapter can set title, start, end and place text and attach the click listener to the
 * card on every bind without searching the layout again.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

class ComingUpViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView;
    private final AppCompatTextView startView;
    private final AppCompatTextView endView;
    private final AppCompatTextView placeView;
    private final CardView card;

    ComingUpViewHolder(View itemView) {
        super(itemView);
        // The card is both the click target and the view animated into the detail screen.
        card = itemView.findViewById(R.id.comingup_card);
        titleView = itemView.findViewById(R.id.comingup_title);
        startView = itemView.findViewById(R.id.comingup_start);
        endView = itemView.findViewById(R.id.comingup_end);
        placeView = itemView.findViewById(R.id.comingup_place);
        AppCompatTextView teacherView = itemView.findViewById(R.id.comingup_teacher);
    }

    public AppCompatTextView getEndView() {
        return endView;
    }

    AppCompatTextView getPlaceView() { return placeView; }

    public AppCompatTextView getStartView() {
        return startView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public CardView getCard() {
        return card;
    }
}
