/*
 * addTab replaces a tab's view with a tinted icon beside a hidden count TextView and records that
 * TextView by key in a static map. setBadgeCount later finds the badge by key, writes the count
 * and shows the badge only when the count is above zero.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class TabDecoratorDefaults {

    // The badges outlive the decorators: every caller makes a new one.
    private static final Map<String, WeakReference<TextView>> badges = new HashMap<>();

    private TabDecoratorDefaults() {
    }

    public static void addTab(TabDecorator decorator, TabLayout tabLayout, int position, Drawable icon, Context context, String key) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // When there is no tab at that position, nothing is built or recorded, so setBadgeCount
        // for this key still finds any badge recorded earlier, or none.
        if (tab == null) {
            return;
        }
        int white = ContextCompat.getColor(context, android.R.color.white);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        if (icon != null) {
            // The icon uses the tab layout's icon tint list, so it follows the selected and
            // unselected tab colours.
            icon.setTintList(tabLayout.getTabIconTint());
            image.setImageDrawable(icon);
        }
        TextView badge = new TextView(context);
        badge.setTextColor(white);
        badge.setPadding((int) DimensionUtils.dpToPx(context.getResources(), 4), 0, 0, 0);
        badge.setVisibility(View.GONE);
        layout.addView(image);
        layout.addView(badge);
        tab.setCustomView(layout);
        // A weak reference keeps the map from holding on to a discarded tab view; a later addTab
        // with the same key replaces the entry.
        badges.put(key, new WeakReference<>(badge));
    }

    public static void setBadgeCount(TabDecorator decorator, String key, int count) {
        WeakReference<TextView> reference = badges.get(key);
        TextView badge = reference == null ? null : reference.get();
        if (badge != null) {
            badge.setText(String.valueOf(count));
            // Zero or negative counts hide the badge, though its text is still updated.
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
