/*
 * Builds a round, white-on-red TextView in code and adds it to the given action view at its top
 * end, starting hidden. Callers then set its text and toggle it with show and hide.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A round count drawn over the top end corner of a menu item's action view (a FrameLayout, such
 * as action_notification_center).
 */
public class NotificationBadge {

    private final AppCompatTextView badgeView;

    public NotificationBadge(Context context, View actionView) {
        badgeView = new AppCompatTextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        badgeView.setBackground(background);

        // The badge is an 18 dp square, offset 6 dp down from the top and 6 dp in from the right
        // edge, converted to pixels for this screen.
        int size = (int) DimensionUtils.dpToPx(context.getResources(), 18f);
        int margin = (int) DimensionUtils.dpToPx(context.getResources(), 6f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.setMargins(0, margin, margin, 0);
        ((ViewGroup) actionView).addView(badgeView, params);
        hide();
    }

    public void setText(String text) {
        badgeView.setText(text);
    }

    public void show() {
        badgeView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        badgeView.setVisibility(View.GONE);
    }
}
