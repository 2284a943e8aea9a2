/*
 * Application object that starts crash reporting, analytics, the background service and the
 * notification channels at launch, then serves the drawer by mapping each menu item to a title, an
 * analytics record and the list of endpoints to show. updateNavigationMenu turns the session's
 * profiles into menu visibility and into the process-wide FeatureFlags. RoleEndpoints reads those
 * flags when the dashboard list is built, so the menu must be updated before the dashboard item is
 * chosen for its cards to match the profiles. It also tracks the current activity and logs out a
 * user who reaches a private screen without a session.
 */
package com.melvonor.melvonor.utils.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.directory.SearchDirectoryActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;
import com.melvonor.melvonor.service.MelvonorService;
import com.melvonor.melvonor.utils.AppContextUtils;
import com.melvonor.melvonor.utils.ConfigProvider;
import com.melvonor.melvonor.utils.ConfigProviderDefaults;
import com.melvonor.melvonor.utils.navigation.CountlyWrapper;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.notification.NotificationSender;
import com.melvonor.appschov2.essec.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import io.fabric.sdk.android.Fabric;
import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

public class Config extends Application implements ConfigProvider {
    /**
     * This is the shared singleton, so the flags set here are the same ones RoleEndpoints reads.
     */
    private final transient FeatureFlags flags = FeatureFlags.getInstance();

    /**
     * Set by setCurrentActivity and kept until replaced; nothing in this class clears it.
     */
    private AppCompatActivity currentActivity;

    /**
     * Returns this instance unchanged; the name is not stored.
     */
    public Config withName(final String name)  {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first so failures in the rest of startup are reported.
        final Fabric.Builder builder = new Fabric.Builder(this);
        builder.kits(new Crashlytics());
        Fabric.with(builder.build());

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Any stored language preference is dropped at every launch.
        if( pref.contains("language") ) {
            pref.edit().remove("language").apply();
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Countly refuses a record before init, and the drawer records from the first screen on.
        final String appKey = new CountlyWrapper().getCountlyAppKey(this);
        try {
            // The OpenUDID value is used when it is present and non-empty; otherwise the app's own
            // device id is used.
            if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                Countly.sharedInstance().init(this, "https://dashboards.analytics.example", appKey, OpenUDIDAdapter.getOpenUDID());
            } else {
                Countly.sharedInstance().init(this, "https://dashboards.analytics.example", appKey, new AppContextUtils(this).getDeviceId());
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

        // The service shows its foreground notice while it works, then stops itself.
        ContextCompat.startForegroundService(this, new Intent(this, MelvonorService.class));

        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // step; each channel gets the same string for both arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationSender sender = new NotificationSender(this);

            sender.createChannel(getString(R.string.action_planning), getString(R.string.action_planning));
            sender.createChannel(getString(R.string.action_grades), getString(R.string.action_grades));
            sender.createChannel(getString(R.string.section_messaging), getString(R.string.section_messaging));
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getStartPosition() {
        return ConfigProviderDefaults.getStartPosition(this);
    }

    /**
     * "D", "S" and "MRR" each have their own drawable and any other code falls to the default one;
     * a null code throws NullPointerException, as any switch on a String does.
     */
    public int getCampusIcon(final String assocLogo) {
        switch (assocLogo) {
            case "D":
                return R.drawable.campus_ladefense;
            case "S":
                return R.drawable.campus_singapour;
            case "MRR":
                return R.drawable.campus_maroc;
            default:
                return R.drawable.campus_cergy;
        }
    }

    public void applyPreferencesTheme(final Context activity) {
        activity.setTheme(R.style.AppTheme_Preferences);
    }

    /**
     * The toolbar is adjusted before the item is matched, so even an unknown id reshapes the
     * layout before IllegalAccessException is thrown. Example: nav_dashboard sets the title,
     * records an event, and posts the header setup after the long animation time, the same delay
     * adjustToolbarLayout uses to expand the app bar. It then returns RoleEndpoints' main list,
     * built from the current flags.
     */
    public ArrayList<Endpoint<?>> getEndpointsForNavItem(final int itemId, final Activity activity) throws IllegalAccessException {
        ActivityLayoutHelper.adjustToolbarLayout(activity, itemId);

        if (itemId == R.id.nav_dashboard) {
            activity.setTitle(R.string.action_dashboard);

            Countly.sharedInstance().recordEvent(activity.getString(R.string.countly_dashboard));

            new Handler().postDelayed(DashboardFragment.createHeaderSetup(activity, this),
                    getResources().getInteger(android.R.integer.config_longAnimTime));

            return (new RoleEndpoints(getApplicationContext())).getMainEndpoints();
        } else if (itemId == R.id.nav_home) {
            activity.setTitle(R.string.action_about);

            // About has no endpoints, and the empty list is new and mutable.
            return ConfigBase.getEmptyEndpoints();
        } else if (itemId == R.id.nav_youtube) {
            activity.setTitle(R.string.section_youtube);

            return SocialEndpoints.getYoutubeEndpoints();
        } else if (itemId == R.id.nav_twitter) {
            activity.setTitle(R.string.section_twitter);

            // The Twitter item uses getSocialEndpoints, the list of three feeds.
            return SocialEndpoints.getSocialEndpoints();
        } else if (itemId == R.id.nav_plan) {
            // The user variant of the view is recorded only when the user is logged in and the
            // context handler is enabled; if either is missing, the public variant is recorded.
            if (SessionPrefs.isLoggedIn(getApplicationContext()) &&
                new DefaultContextHandler().isEnabled(getApplicationContext())) {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_map_user));
            } else {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_map_public));
            }

            activity.setTitle(R.string.action_plan);

            return MapEndpoints.getMapEndpoints();
        } else if (itemId == R.id.nav_contact) {
            if (SessionPrefs.isLoggedIn(getApplicationContext()) &&
                new DefaultContextHandler().isEnabled(getApplicationContext())) {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_contact_user));
            } else {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_contact_public));
            }

            activity.setTitle(R.string.action_contact);

            return CampusContactsProvider.getCampusContacts();
        } else if (itemId == R.id.nav_messaging) {
            activity.setTitle(R.string.section_messaging);

            return MessagingEndpoints.getMessagingEndpoints();
        } else if (itemId == R.id.nav_planning) {
            Countly.sharedInstance().recordEvent(activity.getString(R.string.countly_planning));

            activity.setTitle(R.string.action_planning);

            return PlanningEndpoints.getPlanningEndpoints();
        }  else if (itemId == R.id.nav_attendance) {
            activity.setTitle(R.string.action_attendance);

            return DefaultEndpoints.getAttendanceEndpoints();
        } else if (itemId == R.id.nav_directory) {
            activity.setTitle(R.string.action_directory);

            return DirectoryEndpoints.getDirectoryEndpoints();
        } else if (itemId == R.id.nav_jobteaser) {
            activity.setTitle(R.string.action_jobteaser);

            return JobTeaserEndpoints.getJobTeaserEndpoints();
        } else if (itemId == R.id.nav_grades) {
            Countly.sharedInstance().recordEvent(activity.getString(R.string.countly_grades));
            activity.setTitle(R.string.action_grades);

            return GradesEndpoints.getGradesEndpoints();
        } else if (itemId == R.id.nav_klab) {
            Countly.sharedInstance().recordEvent(activity.getString(R.string.countly_webview_klab));

            activity.setTitle(R.string.title_webview_klab);

            return WebViewEndpoints.getKlabEndpoints();
        } else if (itemId == R.id.nav_chatbot) {
            Countly.sharedInstance().recordEvent(activity.getString(R.string.countly_webview_chatbot));

            activity.setTitle(R.string.title_webview_chatbot);

            return WebViewEndpoints.getChatbotEndpoints();
        } else if (itemId == R.id.nav_syllabus || itemId == R.id.nav_google) {
            // The server's page: WebViewEndpoint picks its call by the activity's title.
            activity.setTitle(itemId == R.id.nav_syllabus ? R.string.action_syllabus : R.string.action_google);

            return new ArrayList<>(Collections.singletonList(new WebViewEndpoint()));
        }

        // Reached for any id not matched above.
        throw new IllegalAccessException("ItemId not correct");
    }

    public void applyActivityTheme(final Context activity) {
        // The directory search screen gets a theme without a title; every other activity gets the
        // no-action-bar theme.
        if (activity instanceof SearchDirectoryActivity) {
            activity.setTheme(R.style.AppTheme_NoTitle);
        } else {
            activity.setTheme(R.style.AppTheme_NoActionBar);
        }
    }

    public void applyDialogTheme(final Context context) {
        context.setTheme(R.style.AppThemeDialog);
    }

    @Override
    public void setupNavigation(final NavigationView navigationView) {
        ConfigProviderDefaults.setupNavigation(this, navigationView);
    }

    /**
     * Each call resets the flags to true and hides the directory item, then the profiles clear
     * flags and show items. Nothing here hides the other items, so their visibility only grows. A
     * false flag makes RoleEndpoints add the matching dashboard card. Example: profiles {"alumni"}
     * leave planning and grades true and job false, so the main list is FcmEndpoint,
     * FcmPollEndpoint, JobteaserEndpoint(3).
     */
    public void updateNavigationMenu(final NavigationView navigationView) {
        final Set<String> session = SessionPrefs.getProfiles(getApplicationContext());

        // always enable by default

        flags.setPlanningEnabled(true);
        flags.setJobTeaserEnabled(true);
        flags.setGradesEnabled(true);

        navigationView.getMenu().findItem(R.id.nav_directory).setVisible(false);

        // With no profiles, the planning and job cards are on and the grades card is off, while
        // all three menu items are shown.
        if (session.isEmpty()) {
            flags.setPlanningEnabled(false);
            flags.setJobTeaserEnabled(false);

            navigationView.getMenu().findItem(R.id.nav_jobteaser).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_planning).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_grades).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_klab).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_chatbot).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_messaging).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_feedback).setVisible(true);

            // The loop only ever clears flags, so several profiles combine as a union in any
            // iteration order; unknown profile strings change nothing.
            for (final String type : session) {
                switch (type) {
                    case "teacher":
                        flags.setPlanningEnabled(false);

                        navigationView.getMenu().findItem(R.id.nav_planning).setVisible(true);
                        break;
                    case "staff":
                        flags.setPlanningEnabled(false);
                        flags.setJobTeaserEnabled(false);

                        navigationView.getMenu().findItem(R.id.nav_planning).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_jobteaser).setVisible(true);
                        break;
                    // Executive is the only profile that clears the grades flag and shows the
                    // attendance item.
                    case "executive":
                        flags.setPlanningEnabled(false);
                        flags.setJobTeaserEnabled(false);
                        flags.setGradesEnabled(false);

                        navigationView.getMenu().findItem(R.id.nav_planning).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_jobteaser).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_grades).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(true);
                        break;
                    case "student":
                        flags.setPlanningEnabled(false);
                        flags.setJobTeaserEnabled(false);

                        navigationView.getMenu().findItem(R.id.nav_jobteaser).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_planning).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_grades).setVisible(true);
                        break;
                    case "alumni":
                        flags.setJobTeaserEnabled(false);

                        navigationView.getMenu().findItem(R.id.nav_jobteaser).setVisible(true);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public ArrayList<OnBoardingPage> getOnboardingPages() {
        return ConfigProviderDefaults.getOnboardingPages(this);
    }

    /**
     * The activity is stored before the session check, so getCurrentActivity returns it even when
     * logout follows. Only a PrivateActivity is checked: without a logged-in session it triggers
     * logout.
     */
    public void setCurrentActivity(final AppCompatActivity currentActivity) {
        // check for out of session
        this.currentActivity = currentActivity;

        if (currentActivity instanceof PrivateActivity) {
            if (!SessionPrefs.isLoggedIn(getApplicationContext())) {
                (new LogoutHandler()).logout(getApplicationContext(), true);
            }
        }
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 10485760 is 10 × 1024 × 1024.
     */
    public Integer getCacheSizeLimit() {
        return 10485760;
    }

    /**
     * 14400000 is 4 × 60 × 60 × 1000, four hours when read as milliseconds.
     */
    public Long getPollInterval() {
        return 14400000L;
    }

    /**
     * 900000 is 15 × 60 × 1000, fifteen minutes when read as milliseconds.
     */
    public Long getSyncInterval() {
        return 900000L;
    }
}
