package com.melvonor.melvonor;

import android.os.Bundle;

import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.JobRegistry;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;

/**
 * The logged-in host: the dashboard and the items of the user's profiles, with the user in the
 * drawer header.
 */
public class PrivateActivity extends PublicActivity {
    private Call headerCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened while logged out: Config.setCurrentActivity logs out and restarts MainActivity.
        if (!new LogoutHandler().isLoggedIn(this)) {
            finish();
        }
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // Logged in, after the login or at start: the periodic jobs (each scheduled once)
            new JobRegistry().registerJobs(config, this);
        }
    }

    /** Private drawer: the dashboard, the server's pages, the profiles' items and the user's header. */
    @Override
    protected void setupNavigation(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_dashboard).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_syllabus).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_google).setVisible(true);
        config.updateNavigationMenu(navigationView);
        headerCall = new AppConfigHandler().handleNavigationCall(headerCall, navigationView, config, this);
    }

    @Override
    protected int getStartItemId() {
        return R.id.nav_dashboard;
    }

    @Override
    protected void onDestroy() {
        if (headerCall != null) {
            headerCall.cancel();
        }
        super.onDestroy();
    }
}
