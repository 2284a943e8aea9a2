/*
 * Chooses the quick-access title when the count is 0 and the bookmark title for any other count,
 * negative ones included.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import com.melvonor.appschov2.essec.R;

public class QuickAccessStrings {

    public static String getQuickAccessTitle(Context context, int quickAccessCount) {
        if (quickAccessCount == 0) {
            return context.getString(R.string.quick_access);
        } else {
            return context.getString(R.string.bookmark);
        }
    }

}
