/*
 * Picks the attendance message text. A visible DashboardFragment in the current activity overrides
 * the status; otherwise status 0 means not justified and any other value means justified.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;

import java.util.List;

public class AttendanceHelper {

    public static String getAttendanceMessage(Context context, int status) {
        // The application context must be the Config instance or the cast throws
        // ClassCastException. With no current activity the dashboard check is skipped.
        FragmentActivity baseActivity = ((Config) context.getApplicationContext()).getCurrentActivity();
        if (baseActivity != null) {
            List<Fragment> fragments = baseActivity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (final Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible() && fragment instanceof DashboardFragment) {
                        return context.getString(R.string.not_justified_dashboard);
                    }
                }
            }
        }

        String response;

        // For example, status 1 and status -1 both give the justified string.
        if (status == 0) {
            response = context.getString(R.string.not_justified);
        } else {
            response = context.getString(R.string.justified);
        }
        return response;
    }

    public static String getAttendanceType() {
        return "attendance";
    }
}
