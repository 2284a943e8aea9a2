/*
 * Builds dashboard endpoint lists from the session's campus and the shared FeatureFlags, where a
 * false flag adds the matching card, and returns a new list on every call. Three builders read the
 * campus and switch on it, but every case only breaks, so the campus has no effect except that a
 * null value throws. The class also holds a static list of tab names and a lookup that returns
 * null.
 */
package com.melvonor.melvonor.utils.config;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.comingup.ComingUpSection;
import com.melvonor.melvonor.endpoint.dashboard.DashboardHeaderItem;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmEndpoint;
import com.melvonor.melvonor.endpoint.fcm.poll.FcmPollEndpoint;
import com.melvonor.melvonor.endpoint.feed.TwitterEndpoint;
import com.melvonor.melvonor.endpoint.jobteaser.JobteaserEndpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningDashboardCard;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.endpoint.youtube.YoutubeSectionEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import java.util.ArrayList;

public final class RoleEndpoints extends ContextWrapper {
    private final transient FeatureFlags flags = FeatureFlags.getInstance();

    public RoleEndpoints(final Context base) {
        super(base);
    }

    /**
     * Adds a card for each feature whose flag is false, in the order coming-up, messages and polls
     * (always there, in the order setupTabs reads), attendance, job. A null campus makes the
     * switch throw NullPointerException.
     */
    public ArrayList<Endpoint<?>> getMainEndpoints() {
        // Example: planning false, grades true and job false give ComingUpSection, FcmEndpoint,
        // FcmPollEndpoint, JobteaserEndpoint(3).
        final ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        final String campusRole = SessionPrefs.getCampus(getApplicationContext());

        switch (campusRole) {
            case "MRR":
                break;
            case "S":
                break;
            case "D":
            default:
                break;
        }

        if (!flags.isPlanningEnabled()) {
            endpoints.add(new ComingUpSection());
        }

        endpoints.add(new FcmEndpoint());
        endpoints.add(new FcmPollEndpoint());

        if (!flags.isGradesEnabled()) {
            endpoints.add(new AttendanceEndpoint(3));
        }

        if (!flags.isJobTeaserEnabled()) {
            endpoints.add(new JobteaserEndpoint(3));
        }

        return endpoints;
    }

    /**
     * Always YouTube then Twitter, whatever the flags say; a null campus throws in the switch, as
     * in getMainEndpoints.
     */
    public ArrayList<Endpoint<?>> getStaffEndpoints() {
        final ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        final String campusRole = SessionPrefs.getCampus(getApplicationContext());

        switch (campusRole) {
            case "MRR":
                break;
            case "S":
                break;
            case "D":
            default:
                break;
        }

        endpoints.add(new YoutubeSectionEndpoint());
        endpoints.add(new TwitterEndpoint());

        return endpoints;
    }

    /**
     * Returns null for every path and context.
     */
    public static Object lookup(String path, Context context) {
        return null;
    }

    /**
     * Six names in a fixed order, with "whoami" twice; the last is "career", because split drops
     * the trailing empty string.
     */
    public static ArrayList<String> getTabNames() {
        final ArrayList<String> endpoints = new ArrayList<>();

        endpoints.add("planning");
        endpoints.add("attendance");
        endpoints.add("whoami");
        endpoints.add("whoami");
        endpoints.add("grades");
        endpoints.add("career/".split("/")[0]);

        return endpoints;
    }

    /**
     * The planning card comes first when its flag is false; the header item is always added and
     * always last.
     */
    public ArrayList<Endpoint<?>> getAlumniEndpoints() {
        final ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        final String campusRole = SessionPrefs.getCampus(getApplicationContext());

        switch (campusRole) {
            case "MRR":
                break;
            case "S":
                break;
            case "D":
            default:
                break;
        }

        if (!flags.isPlanningEnabled()) {
            endpoints.add(new PlanningDashboardCard());
        }

        endpoints.add(new DashboardHeaderItem());

        return endpoints;
    }
}
