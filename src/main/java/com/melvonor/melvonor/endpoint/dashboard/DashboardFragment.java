/*
 * Shows one endpoint, picked from a list by section index, as a pull-to-refresh list screen with a
 * notification badge in the options menu, and builds a header banner for the activity. newInstance
 * keeps the list in a field and puts only the section number in the arguments. onCreateView looks
 * up the endpoint, publishes the list in a static field and asks the endpoint to refresh and load.
 * The call that load returns is kept so onDestroyView can cancel it. The badge count comes from
 * cached notification-center models and is recounted on resume, and createHeaderSetup returns a
 * Runnable that adds a banner pager and tab strip to the activity's collapsing toolbar.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.BannerPager;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NotificationBadge;
import com.melvonor.melvonor.utils.PlaceholderAdapter;
import com.melvonor.melvonor.utils.banner.builder.BannerBuilder;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.RoleEndpoints;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * A placeholder fragment containing a simple view.
 */
public class DashboardFragment extends Fragment {

    /**
     * Endpoints, one per section, set by newInstance before onCreate. When the fragment is
     * recreated through the empty constructor this is null and becomes an empty list, so the
     * lookup in onCreateView falls out of range and only the bare layout is shown.
     */
    private ArrayList<Endpoint<?>> items;
    /**
     * The item at this fragment's section index, or null until onCreateView finds it;
     * setUserVisibleHint relies on that null check.
     */
    private Endpoint endpoint;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Whatever the last endpoint.load returned; it is passed back into the next load and cancelled
     * in onDestroyView.
     */
    private Call activeCall;
    /**
     * Static, so it holds the list from whichever instance last built a view, and is null until
     * one has; read through getSharedItems.
     */
    private static ArrayList<Endpoint<?>> sharedItems;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Written to the saved state under "query" and read back in onCreateView.
     */
    private String searchQuery = "";
    private Config config;
    /**
     * Created in onCreateOptionsMenu, so it is null until the menu is built; onResume and
     * refreshBadge check for that.
     */
    private NotificationBadge badge;

    public DashboardFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DashboardFragment newInstance(ArrayList<Endpoint<?>> objects, int sectionNumber) {
        // The list goes into a field rather than the Bundle, so only the section number survives
        // the fragment being recreated.
        DashboardFragment fragment = new DashboardFragment();
        fragment.setItems(objects);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static ArrayList<Endpoint<?>> getSharedItems() {
        return sharedItems;
    }

    @Override
    public void onDestroyView() {
        if (refreshLayout != null) {
            refreshLayout.removeAllViews();
        }
        // Cancels only a call that has started and is not already cancelled, so a finished call or
        // a null one is left alone.
        if (activeCall != null && activeCall.isExecuted() && !activeCall.isCanceled()) {
            activeCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a list given by newInstance and replaces only a null one, so the lookup in
        // onCreateView never meets a null list.
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts unseen notifications on each resume, for example after coming back from the
        // notification center opened from the menu.
        if (badge != null) {
            refreshBadge();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("query", searchQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * The activity must be a PrivateActivity or a PublicActivity. The pager branch also casts it
     * to PublicActivity, which both are, for the adapter.
     */
    public static Runnable createHeaderSetup(Activity activity, Config config) {
        return () -> {
            AppBarLayout appBarLayout;
            Toolbar expandedToolBar;
            Toolbar toolbar;
            if (activity instanceof PrivateActivity) {
                PrivateActivity act = (PrivateActivity) activity;
                appBarLayout = act.getAppBarLayout();
                expandedToolBar = act.getExpandedToolbar();
                toolbar = act.getToolbar();
            } else {
                PublicActivity act = (PublicActivity) activity;
                appBarLayout = act.getAppBarLayout();
                expandedToolBar = act.getExpandedToolbar();
                toolbar = act.getToolbar();
            }
            appBarLayout.setExpanded(true);
            final CollapsingToolbarLayout collapsingLayout = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);

            // The collapsing layout starts with two children; adding the pager and the tab strip
            // raises that to four, so later runs of this Runnable skip the banner.
            if (collapsingLayout.getChildCount() == 2) {
                final BannerPager pager = new BannerPager(activity);
                final LinearLayoutCompat tabContainer = new LinearLayoutCompat(activity);

                // The page count is 1 plus the number of staff endpoints. With more than one page
                // it is multiplied by 1000; for example, 2 staff endpoints give 3 pages and
                // pagerSize 3000.
                int staffCounter = 1;
                int pagerSize = 1;
                RoleEndpoints endpoints = new RoleEndpoints(activity);
                staffCounter += endpoints.getStaffEndpoints().size();
                if (staffCounter > 1) pagerSize = staffCounter * 1000;


                final DashboardPagerAdapter adapter = new DashboardPagerAdapter((PublicActivity) activity, config, pagerSize, pager, tabContainer);
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(adapter);
                pager.setDuration(10000);
                pager.setInterval(10000L);
                // The start page is pagerSize/staffCounter when staffCounter is even and one less
                // when it is odd. For example, 2 gives 1000, 3 gives 999, and a single page gives
                // 1/1 - 1 = 0.
                pager.setCurrentItem(staffCounter % 2 == 0 ? pagerSize / staffCounter : (pagerSize / staffCounter) - 1, false);

                final Toolbar finalToolbar = toolbar;
                final Toolbar finalExpandedToolBar = expandedToolBar;
                BannerBuilder bannerBuilder = new BannerBuilder();
                // The banner background is the icon of the campus stored in the session prefs.
                bannerBuilder.setImage(config.getCampusIcon(SessionPrefs.getCampus(activity)));
                bannerBuilder.setContext(activity);
                pager.setBackground(bannerBuilder.build().getDrawable());


                // Posted so the views are added on a later turn of the UI thread. The child count
                // is checked again because another posted run may have added them first.
                appBarLayout.post(() -> {
                    if (collapsingLayout.getChildCount() == 2) {
                        finalExpandedToolBar.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        // The expanded toolbar turns transparent so the banner shows through, and
                        // the regular toolbar takes the primary color and stays pinned while the
                        // header collapses.
                        finalToolbar.setBackgroundColor(ContextCompat.getColor(activity, DimensionUtils.getThemeColor(activity, R.attr.colorPrimary)));
                        ((CollapsingToolbarLayout.LayoutParams) finalToolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
                        collapsingLayout.addView(pager, 0);
                        collapsingLayout.addView(tabContainer, 1);
                        tabContainer.getLayoutParams().height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
                        tabContainer.getLayoutParams().width = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
                        tabContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        // The bottom padding is the default tab height divided by 1.25; for
                        // example, 40 px gives 32 px.
                        tabContainer.setPadding(0, 0, 0, (int) (activity.getResources().getDimensionPixelOffset(R.dimen.tab_layout_height_default) / 1.25f));

                        // The pager is 2.2 times the collapsing toolbar height, and the layout is
                        // that plus one tab height; for example, 100 px and 40 px give 220 px and
                        // 260 px.
                        int pagerHeight = (int) (activity.getResources().getDimensionPixelOffset(R.dimen.collapsing_toolbar_height) * 2.2);
                        pager.getLayoutParams().height = pagerHeight;
                        collapsingLayout.getLayoutParams().height = pagerHeight + activity.getResources().getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                        ((CollapsingToolbarLayout.LayoutParams) tabContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        ((CollapsingToolbarLayout.LayoutParams) pager.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                        ((CollapsingToolbarLayout.LayoutParams) pager.getLayoutParams()).setParallaxMultiplier(0.3f);
                    }

                });


            }
        };
    }

    /**
     * Replaces the reference without copying it. It must be called before onCreateView to have any
     * effect on the shown endpoint.
     */
    public void setItems(ArrayList<Endpoint<?>> objects) {
        items = objects;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setRetainInstance(false);
        rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        // Requires the application object to be a Config, or this cast throws.
        config = (Config) rootView.getContext().getApplicationContext();
        // The section defaults to 0 when there are no arguments.
        int section = this.getArguments() != null ? this.getArguments().getInt(ARG_SECTION_NUMBER, 0) : 0;
        Context context = this.getContext();

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("query");
        }

        // An out-of-range section, which includes an empty list, returns the inflated layout
        // without a list or loading.
        try {
            endpoint = items.get(section);
            // The static list is updated only after the lookup succeeds.
            sharedItems = items;
        } catch (IndexOutOfBoundsException e) {
            return rootView;
        }

        if (!this.isAdded()) return rootView;

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // A placeholder adapter stays in place until the endpoint's own display replaces it.
        recyclerView.setAdapter(new PlaceholderAdapter());

        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        refreshLayout = rootView.findViewById(R.id.swipe_to_refresh);

        DashboardFragment fragment = this;
        // Deferred until the layout is attached. The spinner is turned on at once, and the
        // endpoint's callbacks are expected to turn it off.
        refreshLayout.post(() -> {
            if (this.getContext() != null) {
                refreshLayout.setColorSchemeResources(DimensionUtils.getThemeColor(getContext(), R.attr.colorPrimary),
                        DimensionUtils.getThemeColor(getContext(), R.attr.colorAccent));
            }
            refreshLayout.setRefreshing(true);

            // Pull-to-refresh repeats refresh-then-load, passing in the previous call. 50 ms later
            // it tells the navigation about the endpoint, using the context captured when the view
            // was created.
            refreshLayout.setOnRefreshListener(() -> {
                endpoint.refresh(rootView);
                activeCall = endpoint.load(rootView, config, fragment, activeCall);

                new Handler().postDelayed(() -> (new NavigationActions()).onEndpointAttached(endpoint, context), 50);
            });
        });

        ((Activity) rootView.getContext()).runOnUiThread(() -> {
            // The first load. The cast requires the inflater's context to be an Activity.
            endpoint.refresh(rootView);
            activeCall = endpoint.load(rootView, config, fragment, activeCall);
        });


        return rootView;
    }

    /**
     * Counts unseen notifications in the cached "notification_center" list and shows the count on
     * the badge, or hides the badge when there are none.
     */
    public void refreshBadge() {
        if (this.badge != null && this.getActivity() != null) {
            this.getActivity().runOnUiThread(() -> {
                ArrayList<NotificationCenterModel> models;
                Type type = new TypeToken<ArrayList<NotificationCenterModel>>() {}.getType();
                try {
                    // A failed read is logged and treated like an empty cache.
                    models = (ArrayList<NotificationCenterModel>) new CacheStore(this.getContext(), "notification_center", true)
                            .read("notification_center", type);
                } catch (IOException e) {
                    e.printStackTrace();
                    models = null;
                }

                if (models == null) {
                    models = new ArrayList<>();
                }

                if (!models.isEmpty()) {
                    int count = 0;
                    for (NotificationCenterModel model : models) {
                        // A model whose seen flag is null counts as unseen. For example, flags
                        // [true, null, false] give a count of 2.
                        if (model.isSeen() == null || model.isSeen() != null && !model.isSeen()) {
                            count += 1;
                        }
                    }

                    if (count > 0) {
                        badge.setText(String.valueOf(count));
                        badge.show();
                    } else {
                        (badge).hide();
                    }
                } else {
                    (badge).hide();
                }

            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.getActivity() != null && item.getItemId() == R.id.action_notification_center) {
            // Started through the activity with request code 1, so the result goes to the
            // activity's onActivityResult rather than to this fragment.
            this.getActivity().startActivityForResult(new Intent(this.getContext(), NotificationCenterActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Early visibility hints that arrive before onCreateView has found the endpoint are
        // skipped.
        if (isVisibleToUser && endpoint != null && this.getContext() != null) {
            (new NavigationActions()).onEndpointAttached(endpoint, this.getContext());
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        if (this.getContext() != null && this.getActivity() != null) {
            // A logged-out session triggers a logout, and the menu is still inflated afterwards.
            if (!SessionPrefs.isLoggedIn(getContext())) {
                LogoutHandler logoutHandler = new LogoutHandler();
                logoutHandler.logout(getContext().getApplicationContext(), true);
            }

            inflater.inflate(R.menu.menu_private, menu);
            menu.findItem(R.id.action_search).setVisible(false);
            final MenuItem menuItem = menu.findItem(R.id.action_notification_center);
            View actionView = menuItem.getActionView();

            // The badge wraps the menu item's action view and is filled in at once from the cache.
            badge = new NotificationBadge(this.getContext(), actionView);
            refreshBadge();

            // Clicks on the custom action view are routed to onOptionsItemSelected by hand.
            actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
            menuItem.setVisible(true);
        }
    }
}
