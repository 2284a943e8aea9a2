package com.melvonor.melvonor.utils.navigation;

import android.content.Context;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.DashboardAdapter;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.config.PlanningEndpoints;

import java.util.ArrayList;
import java.util.TimeZone;

import retrofit2.Call;

/**
 * The planning request and the ways into the planning section.
 */
public final class EndpointUtils {

    private EndpointUtils() {
    }

    /**
     * The notification and notification-center type of planning changes.
     */
    public static String getEventKey() {
        return "planning";
    }

    /**
     * The user's planning, asked with their login and token.
     */
    public static Call<PlanningEndpoint> createCall(Context context, EndpointInterface endpointInterface) {
        String login = SessionPrefs.getLogin(context);
        return endpointInterface.getPlanning(login, SessionPrefs.getLoginToken(context, login));
    }

    /**
     * Whether the device is in this time zone (same rules).
     */
    public static boolean isValidTimezone(String timezoneId) {
        return TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone(timezoneId));
    }

    /**
     * Shows the planning section.
     */
    public static void openCalendar(PrivateActivity activity) {
        MenuItem item = activity.getNavigationMenu().findItem(R.id.nav_planning);
        item.setChecked(true);
        activity.onNavigationItemSelected(item);
    }

    /**
     * Shows the planning section on the day of the given start ("yyyy-MM-dd HH:mm:ss Z").
     */
    public static void openEvent(PrivateActivity activity, String dtstart) {
        openCalendar(activity);
        final ArrayList<Endpoint<?>> endpoints = PlanningEndpoints.getPlanningEndpoints();
        activity.getViewPager().setAdapter(new DashboardAdapter(activity.getSupportFragmentManager(), endpoints, activity) {
            @Override
            public Fragment getItem(int position) {
                return new FragmentNavigator().createFragmentWithData(position, endpoints, activity, dtstart);
            }
        });
    }
}
