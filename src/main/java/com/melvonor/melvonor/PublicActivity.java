/*
 * Hosts a navigation drawer and a tabbed pager. Choosing a drawer item asks the application's
 * Config for that item's endpoints and builds a DashboardAdapter over them, one tab per endpoint.
 * A choice made while the drawer is open is only stored in selectedItemId, and dashboardUpdater
 * shows it once the drawer has closed. The shown item id goes into the saved instance state;
 * onCreate reads it back and hands the restored pager fragments their endpoints again.
 * setupNavigation and getStartItemId are protected, so a subclass can change the drawer items and
 * the first section.
 */
package com.melvonor.melvonor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.cgu.CguDialogFragment;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.LogoutDialog;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer and the section host: a drawer item's endpoints become the pages of the pager
 * R.id.container, one tab each. Logged out this shows the public items.
 */
public class PublicActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Bundle key for the shown drawer item; it is also passed to
     * AppConfigHandler.restoreFragmentState for the restored pages.
     */
    private static final String NAVIGATION_ID = "navigationId";

    protected Config config;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppBarLayout appBarLayout;
    private ViewGroup contentContainer;
    private ViewGroup tabContainer;
    private Toolbar toolbar;
    private Toolbar expandedToolbar;
    private TabLayout tabs;
    private ViewPager viewPager;
    private final NavigationActions navigationActions = new NavigationActions();

    /** The drawer item shown, and the one chosen last (shown once the drawer has closed). */
    private int shownItemId;
    private int selectedItemId;
    /**
     * Runs on every drawer close, and directly when an item is chosen with the drawer already
     * closed; comparing the two ids skips rebuilding the pager when the chosen item is the one
     * already shown, such as a second tap on the current item.
     */
    private final Runnable dashboardUpdater = () -> {
        if (selectedItemId != shownItemId) {
            showSection(selectedItemId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object must be a Config or this cast throws; it is assigned before
        // super.onCreate so the field is already set during that call.
        config = (Config) getApplicationContext();
        super.onCreate(savedInstanceState);
        config.setCurrentActivity(this);
        // When the activity is already finishing, setup stops before the layout is inflated, so
        // every view field stays null.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        appBarLayout = findViewById(R.id.app_bar);
        contentContainer = findViewById(R.id.content_container);
        tabContainer = findViewById(R.id.tab_container);
        toolbar = findViewById(R.id.toolbar);
        expandedToolbar = findViewById(R.id.toolbar_wrapper);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container);

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // A second listener beside the toggle: only the close of the drawer shows a pending
        // selection.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                runOnUiThread(dashboardUpdater);
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
        setupNavigation(navigationView);

        int itemId = getStartItemId();
        if (savedInstanceState != null) {
            // Falls back to the start item when the bundle has no saved id.
            itemId = savedInstanceState.getInt(NAVIGATION_ID, itemId);
            // The pager's restored pages get their endpoints again; the pager finds them once its
            // adapter is set below.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            FragmentContainer fragmentContainer = new FragmentContainer(fragments);
            // One restore call per restored fragment index; an IllegalAccessException is printed
            // and only that index is skipped.
            for (int i = 0; i < fragments.size(); i++) {
                try {
                    new AppConfigHandler().restoreFragmentState(fragmentContainer, config, NAVIGATION_ID, i, savedInstanceState, this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else if (getIntent().hasExtra("cgu")) {
            // The terms notification: the bundled terms (the extra holds the same text).
            CguDialogFragment.Companion.newInstance(null, null).show(getSupportFragmentManager(), "cgu");
        }
        navigationView.setCheckedItem(itemId);
        // Matches shownItemId after the next line, so the first drawer close finds nothing
        // pending.
        selectedItemId = itemId;
        showSection(itemId);
    }

    /** Public drawer: the public items only. */
    protected void setupNavigation(NavigationView navigationView) {
        config.setupNavigation(navigationView);
    }

    protected int getStartItemId() {
        return R.id.nav_home;
    }

    private void showSection(int itemId) {
        ArrayList<Endpoint<?>> endpoints;
        try {
            // On IllegalAccessException nothing changes and shownItemId keeps its old value, so
            // choosing the same item later tries again.
            endpoints = config.getEndpointsForNavItem(itemId, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        shownItemId = itemId;
        // A new adapter on every section change replaces all the pages of the previous section.
        viewPager.setAdapter(new DashboardAdapter(getSupportFragmentManager(), endpoints, this));
        tabs.setupWithViewPager(viewPager);
        // One endpoint hides the tab strip; two or more show it.
        tabs.setVisibility(endpoints.size() > 1 ? View.VISIBLE : View.GONE);
        navigationActions.setupTabs(tabs, this);
        // Rebuilds the options menu, since onCreateOptionsMenu depends on whether the new adapter
        // has any pages.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Feedback does not change the section; returning false leaves the drawer item unchecked.
        if (item.getItemId() == R.id.nav_feedback) {
            navigationActions.sendFeedbackEmail(this, item);
            drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        }
        selectedItemId = item.getItemId();
        // Closing the drawer fires onDrawerClosed, which runs dashboardUpdater, so the open branch
        // must not run it as well.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            dashboardUpdater.run();
        }
        return true;
    }

    /** A section without pages has no fragment to offer login, logout and search: the host does. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // viewPager is null when onCreate returned early, and then nothing is inflated here.
        if (viewPager != null && (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)) {
            getMenuInflater().inflate(new LogoutHandler().isLoggedIn(this) ? R.menu.menu_private : R.menu.menu_public, menu);
            menu.findItem(R.id.action_search).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout is consumed here; any other item goes to handleLoginMenu and then to the default
        // handling.
        if (item.getItemId() == R.id.action_logout) {
            new LogoutDialog().showLogoutDialog(this, this);
            return true;
        }
        navigationActions.handleLoginMenu(this, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then NavigationActions may consume it, and only otherwise
        // does the activity's default back run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!navigationActions.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so Config refers to this activity after another one has been
        // in front.
        config.setCurrentActivity(this);
        // Back from a dialog of another activity (a message answered from its notification)
        navigationActions.refreshDashboard(config);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The shown item, not selectedItemId, is saved: a choice still waiting for the drawer to
        // close is lost on recreation.
        outState.putInt(NAVIGATION_ID, shownItemId);
        super.onSaveInstanceState(outState);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public ViewGroup getTabContainer() {
        return tabContainer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Toolbar getExpandedToolbar() {
        return expandedToolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Menu getNavigationMenu() {
        return navigationView.getMenu();
    }

    public Runnable getDashboardUpdater() {
        return dashboardUpdater;
    }
}
