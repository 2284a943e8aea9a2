/*
 * Gathers navigation and UI actions for the app's activities and fragments, and implements
 * SectionHandler by handing its section queries to SectionHandlerDefaults. The class has no fields
 * of its own; it reads static state held elsewhere, namely the dashboard's shared item list,
 * EndpointFragment's current endpoint and the static web views of WebViewFragment and
 * WebViewEndpoint. handleBackPress unwinds map screens before web view history, while setupTabs
 * and dispatchFragmentUpdate keep tab badges and the visible data current, posting UI changes
 * through runOnUiThread.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.melvonor.melvonor.EndpointFragment;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.adapter.detail.LocationDetailAdapter;
import com.melvonor.melvonor.endpoint.appschomap.search.SearchResultAdapter;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.directory.DirectoryEndpoint;
import com.melvonor.melvonor.endpoint.directory.QuickAccessEndpoint;
import com.melvonor.melvonor.endpoint.directory.SearchDirectoryActivity;
import com.melvonor.melvonor.endpoint.fcm.MessagingEndpoint;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmEndpoint;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.endpoint.web.WebViewFragment;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.SectionHandler;
import com.melvonor.melvonor.utils.SectionHandlerDefaults;
import com.melvonor.melvonor.utils.TabDecorator;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import ly.count.android.sdk.Countly;

import retrofit2.Call;

public class NavigationActions implements SectionHandler {

    /**
     * Returns true only when it has started a view intent; a URL containing the reservation
     * substring returns false without starting anything. A null url throws at contains.
     */
    public static boolean openUrl(String url, View view) {

        boolean isUrlSpecial = false;

        if (url.contains("reservation.affluences"))
            isUrlSpecial = true;
        
//        special url, not opened here
        if (isUrlSpecial) {
            return false;

//        has a normal url
        } else {
            // The view is used only for its context. If no app can handle the URI, startActivity
            // throws ActivityNotFoundException.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            view.getContext().startActivity(i);
            return true;
        }
    }

    public void refreshDashboard(final Context context) {
        // Here the context itself, not its application context, must be the Config, or the cast
        // throws ClassCastException. Without a current activity nothing is refreshed.
        AppCompatActivity baseActivity = ((Config) context).getCurrentActivity();
        if (baseActivity != null) {
            Fragment fragment = DimensionUtils.getCurrentFragment(baseActivity);
            // Only a dashboard as the current fragment triggers the refresh; any other fragment,
            // or none, leaves everything as it is.
            if (fragment != null && fragment instanceof DashboardFragment) {
                // Every FcmEndpoint among the shared items (the messages and poll cards) is
                // refreshed, on the UI thread.
                for (Endpoint endpoint : DashboardFragment.getSharedItems()) {
                    if (endpoint instanceof FcmEndpoint) {
                        baseActivity.runOnUiThread(((FcmEndpoint) endpoint)::refresh);
                    }
                }
            }
        }
    }

    /**
     * Only the login item is handled; any other item id is ignored and nothing is reported back.
     */
    public void handleLoginMenu(final AppCompatActivity baseActivity, MenuItem item) {
        if (item.getItemId() == R.id.login) {
            LogoutHandler logout = new LogoutHandler();
            logout.navigateToLogin(baseActivity);
        }
    }

    public Intent createHomeIntent(Context context) {
        LogoutHandler logout = new LogoutHandler();
        Intent homeIntent;

        if (logout.isLoggedIn(context)) {
            homeIntent = new Intent(context, PrivateActivity.class);
        } else {
            homeIntent = new Intent(context, LoginActivity.class);
        }

        // NEW_TASK together with CLEAR_TASK wipes the existing task, so the chosen screen becomes
        // its only activity and back cannot return to earlier screens. NEW_TASK also lets this
        // intent start from a context that is not an activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return homeIntent;
    }

    @Override
    public boolean isSectionEnabled(Context context, int position) {
        return SectionHandlerDefaults.isSectionEnabled(this, context, position);
    }

    public void sendFeedbackEmail(Context context, MenuItem item) {
        // The analytics event is recorded before the chooser opens, so it counts the request even
        // when no mail app is then picked.
        Countly.sharedInstance().recordEvent(context.getString(R.string.countly_feedback));
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto, and the
        // address comes from a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", context.getString(R.string.email_feedback), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_feedback));
        context.startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    /**
     * Returns true when this method consumed the back press, and false to let the caller run the
     * default back action. Map fragments are unwound first, one step per press. The two static web
     * views are asked to go back in their history only when no visible map takes part, and
     * WebViewFragment's is asked first.
     */
    public boolean handleBackPress(AppCompatActivity baseActivity) {

        List<Fragment> fragments = baseActivity.getSupportFragmentManager().getFragments();

        // The logged-in drawer host (PrivateActivity) steps back through the map as MainActivity does.
        if (baseActivity instanceof MainActivity || baseActivity instanceof PrivateActivity) {

            if (fragments != null) {

                for (final Fragment fragment : fragments) {

                    // Only a visible MelvonorMapFragment takes part; the first one found decides
                    // the result.
                    if (fragment == null || !fragment.isVisible() || !(fragment instanceof MelvonorMapFragment))
                        continue;

                    // An open search result list is cleared first, and the current plans are shown
                    // again.
                    if (((MelvonorMapFragment) fragment).getSearchResultsView().getAdapter() instanceof SearchResultAdapter) {
                        ((MelvonorMapFragment) fragment).setSearchCleared(true);
                        ((MelvonorMapFragment) fragment).showPlans(((MelvonorMapFragment) fragment).getCurrentPlans());
                        return true;
                    }

                    // Next, an open location detail goes back to the plan list, and the sheet is
                    // reset unless it is anchored.
                    if (((MelvonorMapFragment) fragment).getDetailView().getAdapter() instanceof LocationDetailAdapter) {
                        ((MelvonorMapFragment) fragment).showPlans(((MelvonorMapFragment) fragment).getCurrentPlans());
                        if (!((MelvonorMapFragment) fragment).isSheetAnchored()) {
//                        reset bs
                            ((MelvonorMapFragment) fragment).setSheetPosition(0, false);
                        }
                        ((MelvonorMapFragment) fragment).setDetailVisible(false);

                    } else if (((MelvonorMapFragment) fragment).getSelectedPlaces().isEmpty()) {
                        // With no detail and no selected places, an expanded sheet drops to
                        // half-expanded. In any other sheet state the press is not consumed, and
                        // the web views are not checked either; for example, a collapsed sheet
                        // with nothing selected returns false.
                        if (((MelvonorMapFragment) fragment).getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
//                    is expanded
                            ((MelvonorMapFragment) fragment).getSheetBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

                        } else {
                            return false;
                        }

                    } else {
                        ((MelvonorMapFragment) fragment).setSheetPosition(0, false);
                    }

                    // Reached after a detail close, a half-expand or a sheet reset for selected
                    // places, so each of these counts as one consumed back press.
                    return true;
                }
            }

        } else if (fragments != null) {

            for (final Fragment fragment : fragments) {

                if (fragment == null || !fragment.isVisible() || !(fragment instanceof MelvonorMapFragment))
                    continue;

                // Outside the drawer hosts the map handles back only when deeper than one level. At
                // depth 1 or less this returns false at once, and the web views are not checked.
                if (((MelvonorMapFragment) fragment).getNavigationDepth() > 1) {
                    // Same steps as the drawer-host branch, minus the search-results step.
                    if (((MelvonorMapFragment) fragment).getDetailView().getAdapter() instanceof LocationDetailAdapter) {
                        ((MelvonorMapFragment) fragment).showPlans(((MelvonorMapFragment) fragment).getCurrentPlans());
                        if (!((MelvonorMapFragment) fragment).isSheetAnchored()) {
//                        reset bs
                            ((MelvonorMapFragment) fragment).setSheetPosition(0, false);
                        }
                        ((MelvonorMapFragment) fragment).setDetailVisible(false);

                    } else if (((MelvonorMapFragment) fragment).getSelectedPlaces().isEmpty()) {
                        if (((MelvonorMapFragment) fragment).getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
//                    is expanded
                            ((MelvonorMapFragment) fragment).getSheetBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

                        } else {
                            return false;
                        }

                    } else {
                        ((MelvonorMapFragment) fragment).setSheetPosition(0, false);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }

        // Reached only when no visible map fragment was found. A web view that is null or cannot
        // go back passes to the next check.
        if (WebViewFragment.webView != null && WebViewFragment.webView.canGoBack()) {
            WebViewFragment.webView.goBack();
            return true;
        } else if (WebViewEndpoint.webView != null && WebViewEndpoint.webView.canGoBack()) {
            WebViewEndpoint.webView.goBack();
            return true;
        }

        // Nothing here consumed the press, so the caller handles back.
        return false;
    }

    @Override
    public String getLoadErrorMessage(Context context, String pageTitle) {
        return SectionHandlerDefaults.getLoadErrorMessage(this, context, pageTitle);
    }

    @Override
    public String getAbsoluteUrl(String path) {
        return SectionHandlerDefaults.getAbsoluteUrl(this, path);
    }

    public void setupTabs(TabLayout tabLayout, Context context) {
        TabDecorator tabAdapter = null;

        // Fixed mode spreads all tabs across the width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                Drawable d = null;
                // A missing tab, or one without text, throws NullPointerException here. The catch
                // below then ends the loop, so the tabs after it keep their text and get no icon.
                String title = tabLayout.getTabAt(i).getText().toString();

                // Tabs are recognised by their visible title. The coming-up tab and the tab titled
                // JobteaserEndpoint get only an icon through d, while the messaging and
                // not-justified tabs are built by TabAdapter.addTab under the keys fcm and
                // attendance, with their badges.
                if (title.equals(context.getString(R.string.section_comingup))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        d = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_event_black_24dp, context.getTheme());
                    } else {
                        d = ContextCompat.getDrawable(context, R.drawable.ic_event_black_24dp);
                    }
                } else {
                    // A new TabAdapter is created for every tab other than coming-up, even when
                    // the title matches none of the cases below.
                    tabAdapter = new TabAdapter();
                    if (title.equals(context.getString(R.string.section_messaging_dashboard))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Drawable drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_speaker_notes_black_24dp, context.getTheme());
                            tabAdapter.addTab(tabLayout, i, drawable, context, "fcm");
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_speaker_notes_black_24dp);
                            tabAdapter.addTab(tabLayout, i, drawable, context, "fcm");
                        }
                        // The badge count is the number of unread FCM items; with 3 unread the
                        // "fcm" tab shows 3.
                        tabAdapter.setBadgeCount("fcm", FcmEndpoint.getFcmItems(context).size());
                    } else if (title.equals(context.getString(R.string.not_justified_dashboard))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Drawable drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_assignment_late_black_24dp, context.getTheme());
                            tabAdapter.addTab(tabLayout, i, drawable, context, "attendance");
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_assignment_late_black_24dp);
                            tabAdapter.addTab(tabLayout, i, drawable, context, "attendance");
                        }
                        // The attendance badge is refreshed through AttendanceEndpoint's static
                        // method, not through this tabAdapter.
                        AttendanceEndpoint.refreshBadge(context);
                    } else if (title.equals("JobteaserEndpoint")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            d = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_jobteaser_black_24dp, context.getTheme());
                        } else {
                            d = ContextCompat.getDrawable(context, R.drawable.ic_jobteaser_black_24dp);
                        }
                    }
                }

                // Only tabs given an icon through d lose their text. d stays null for the addTab
                // tabs, for unmatched titles and when the drawable call returns null, so those
                // tabs keep their text. The icon is tinted white before it is set.
                if (d != null) {
                    tabLayout.getTabAt(i).setText("");
                    d.setTint(ContextCompat.getColor(context, android.R.color.white));
                    tabLayout.getTabAt(i).setIcon(d);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void checkKlabAvailability(final AppCompatTextView text, final WebView webView, final SwipeRefreshLayout swipeRefreshLayout, final Context context) {
        // Only a web view whose tag equals the klab title string is checked; the tag is tested for
        // null first, so untagged web views are skipped.
        if (webView.getTag() != null && webView.getTag().equals(context.getString(R.string.title_webview_klab))) {
            // When EndpointUtils.isValidTimezone returns false for Europe/Paris, a dialog with the
            // unavailable message is shown. It cannot be cancelled, so the user has to press one
            // of its two buttons.
            if (!EndpointUtils.isValidTimezone("Europe/Paris")) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                mBuilder.setTitle(R.string.info);
                mBuilder.setMessage(R.string.unavailable);
                mBuilder.setPositiveButton(R.string.yes, (dialogInterface, i) -> dialogInterface.dismiss());
                // The negative button checks the dashboard drawer item, performs its action, turns
                // the toolbar title white and runs the dashboard updater on the UI thread, in that
                // order. The context must be a PrivateActivity or the cast throws
                // ClassCastException.
                mBuilder.setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    PrivateActivity baseActivity = (PrivateActivity) context;
                    baseActivity.getNavigationMenu().findItem(R.id.nav_dashboard).setChecked(true);
                    baseActivity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                    baseActivity.getToolbar().setTitleTextColor(ContextCompat.getColor(baseActivity, android.R.color.white));
                    baseActivity.runOnUiThread(baseActivity.getDashboardUpdater());
                });
                mBuilder.setCancelable(false);
                mBuilder.show();
            }
        }
    }

    public void onEndpointAttached(Endpoint endpoint, Context context) {
    }

    /**
     * Only attendance endpoints are handled: they are marked as seen, with a null second argument,
     * before load runs. Any other endpoint gets no action.
     */
    public void handleEndpointAction(Endpoint endpoint, View view, Config config, Fragment fragment, Call call) {
        if (endpoint instanceof AttendanceEndpoint) {
            if (endpoint instanceof AttendanceEndpoint)
                AttendanceEndpoint.markAsSeen(view.getContext(), null);
            endpoint.load(view, config, fragment, call);
        }
    }

    @Override
    public void onConfigLoaded(Config config) {
        SectionHandlerDefaults.onConfigLoaded(this, config);
    }

    /**
     * object is used as an AttendanceEndpoint when it is one, and is otherwise cast to a raw List.
     * On the dashboard the badges are refreshed first, and then each shared item gets the data its
     * type takes. In an EndpointFragment only the current endpoint receives the data, and only
     * when it is a messaging or attendance endpoint; any other fragment is ignored.
     */
    public void dispatchFragmentUpdate(final Fragment fragment, final AppCompatActivity baseActivity, final Context context, final Object object) {
        if (fragment instanceof DashboardFragment) {
            baseActivity.runOnUiThread(() -> {
                ((DashboardFragment) fragment).refreshBadge();
                TabAdapter tabAdapter = new TabAdapter();
                tabAdapter.setBadgeCount("fcm", FcmEndpoint.getFcmItems(context).size());
                AttendanceEndpoint.refreshBadge(context);
            });

            for (final Endpoint endpoint : DashboardFragment.getSharedItems()) {

                if (endpoint instanceof FcmEndpoint) {
                    // An AttendanceEndpoint payload skips the FCM items, which also keeps it from
                    // reaching the List cast below. Any other object that is not a List would
                    // throw ClassCastException there, on the calling thread.
                    if (object instanceof AttendanceEndpoint)
                        continue;
                    List fcmObjects = (List) object;
                    baseActivity.runOnUiThread(() -> {
                        TabAdapter tabAdapter = new TabAdapter();
                        // The count is the unread messages of the new list, as setupTabs counts them.
                        tabAdapter.setBadgeCount(FcmAnswerUpdater.getFcmKey(), FcmEndpoint.getFcmItems(context).size());
                        endpoint.onDataChanged(fcmObjects, context);
                    });
                } else if (endpoint instanceof AttendanceEndpoint) {
                    // Attendance items receive object unchanged, whatever its type.
                    baseActivity.runOnUiThread(() -> endpoint.onDataChanged(object, context));
                }
            }
        } else if (fragment instanceof EndpointFragment) {
            if (EndpointFragment.getCurrentEndpoint() instanceof MessagingEndpoint) {
                if (object instanceof AttendanceEndpoint)
                    return;
                List fcmObjects = (List) object;
                baseActivity.runOnUiThread(() -> {
                    // getCurrentEndpoint is read again when the runnable runs, not when it was
                    // posted.
                    EndpointFragment.getCurrentEndpoint().onDataChanged(fcmObjects, context);
                });
            } else if (EndpointFragment.getCurrentEndpoint() instanceof AttendanceEndpoint) {
                baseActivity.runOnUiThread(() -> EndpointFragment.getCurrentEndpoint().onDataChanged(object, context));
            }
        }
    }

    @Override
    public boolean isSectionVisible(Context context, int position) {
        return SectionHandlerDefaults.isSectionVisible(this, context, position);
    }

    public void setupSearchMenu(final EndpointFragment endpointFragment, SearchView searchView, Endpoint endpoint, Menu menu) {
        // Directory and quick-access endpoints swap the generic search item for a directory search
        // item that opens SearchDirectoryActivity. Other endpoints search in place, with the
        // fragment as the query listener.
        if (endpoint instanceof DirectoryEndpoint || endpoint instanceof QuickAccessEndpoint) {
            menu.findItem(R.id.action_search).setVisible(false);
            MenuItem menuItem = menu.findItem(R.id.action_search_directory);
            menuItem.setVisible(true);
            menuItem.setOnMenuItemClickListener(menuItem1 -> {
                Intent intent = new Intent(endpointFragment.getContext(), SearchDirectoryActivity.class);
                endpointFragment.getContext().startActivity(intent);
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs after the activity starts.
                return false;
            });
        } else {
            searchView.setOnQueryTextListener(endpointFragment);
            // With saving enabled, the search view's state is kept across configuration changes.
            searchView.setSaveEnabled(true);
        }
    }

}
