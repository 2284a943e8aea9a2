/*
 * Starts the detail activity from the tapped event cell with a shared-element scene transition,
 * pairing the cell with the name in animation_scrolling_activity_img. It then queues
 * ImageResetRunnable to clear the cell's image after the long animation time. The view's context
 * must be an AppCompatActivity, or the cast in run throws.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.melvonor.appschov2.essec.R;

class PlanningTransitionRunnable implements Runnable {

    final AppCompatImageView imageView;
    final View view;
    final Intent intent;

    PlanningTransitionRunnable(PlanningEndpoint planningEndpoint, View view, Intent intent, AppCompatImageView imageView) {
        this.view = view;
        this.intent = intent;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        view.getContext().startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                (AppCompatActivity) view.getContext(), Pair.create(this.view, view.getContext().getString(R.string.animation_scrolling_activity_img))).toBundle());
        view.postDelayed(new ImageResetRunnable(this), view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
    }
}
