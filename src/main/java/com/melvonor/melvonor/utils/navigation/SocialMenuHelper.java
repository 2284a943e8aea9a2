/*
 * Two methods select a fixed drawer item in the same way, and two map a tab position to a title or
 * a label. The select methods cast the activity to PrivateActivity, so any other activity throws
 * ClassCastException.
 */
package com.melvonor.melvonor.utils.navigation;

import android.app.Activity;
import android.content.Context;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.appschov2.essec.R;

import androidx.core.content.ContextCompat;

public class SocialMenuHelper {

    /**
     * The item is checked before its action runs, so the drawer shows it as selected. The white
     * title and the dashboard updater on the UI thread follow.
     */
    public static void selectTwitterItem(Activity activity) {
        PrivateActivity baseActivity = ((PrivateActivity) activity);
        baseActivity.getNavigationMenu().findItem(R.id.nav_twitter).setChecked(true);
        baseActivity.getNavigationMenu().performIdentifierAction(R.id.nav_twitter, 0);
        baseActivity.getToolbar().setTitleTextColor(ContextCompat.getColor(activity, android.R.color.white));
        activity.runOnUiThread(baseActivity.getDashboardUpdater());
    }

    public static void selectYoutubeItem(Activity activity) {
        PrivateActivity baseActivity = ((PrivateActivity) activity);
        baseActivity.getNavigationMenu().findItem(R.id.nav_youtube).setChecked(true);
        baseActivity.getNavigationMenu().performIdentifierAction(R.id.nav_youtube, 0);
        baseActivity.getToolbar().setTitleTextColor(ContextCompat.getColor(activity, android.R.color.white));
        activity.runOnUiThread(baseActivity.getDashboardUpdater());
    }

    /**
     * Positions 0 to 2 have fixed titles; any other position, such as 3 or -1, gets the
     * section_youtube string.
     */
    public static String getSectionTitle(Context context, int position) {
        switch (position) {
            case 0:
                return "Northfield Academy";
            case 1:
                return "Northfield Academy East";
            case 2:
                return "Northfield Graduates";
            default:
                return context.getString(R.string.section_youtube);
        }
    }

    /**
     * Only position 0 has a fixed label; every other position gets the same resource string as
     * getSectionTitle's default.
     */
    public static String getSectionLabel(Context context, int position) {
        switch (position) {
            case 0:
                return "Youtube";
            default:
                return context.getString(R.string.section_youtube);
        }
    }
}
