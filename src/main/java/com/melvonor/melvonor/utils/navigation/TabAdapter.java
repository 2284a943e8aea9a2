/*
 * Implements the tab decorator by forwarding both tab operations unchanged to
 * TabDecoratorDefaults, passing itself as the first argument.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvonor.melvonor.utils.TabDecorator;
import com.melvonor.melvonor.utils.TabDecoratorDefaults;
import com.google.android.material.tabs.TabLayout;

public class TabAdapter implements TabDecorator {

    @Override
    public void addTab(TabLayout tabLayout, int position, Drawable icon, Context context, String key) {
        TabDecoratorDefaults.addTab(this, tabLayout, position, icon, context, key);
    }

    @Override
    public void setBadgeCount(String key, int count) {
        TabDecoratorDefaults.setBadgeCount(this, key, count);
    }
}
