package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.material.tabs.TabLayout;

/**
 * Tabs with an icon and a count badge; TabDecoratorDefaults holds the default bodies.
 */
public interface TabDecorator {
    /**
     * Gives the tab at position the icon and a badge known by key.
     */
    void addTab(TabLayout tabLayout, int position, Drawable icon, Context context, String key);

    /**
     * Shows count in the badge known by key (hidden for 0).
     */
    void setBadgeCount(String key, int count);
}
