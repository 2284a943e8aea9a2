/*
 * Serves as the app's ValueResolver. resolveKey maps a key to one of three fixed base URLs, and
 * each one passes through apiHost so a system property can send requests to another host. resolve,
 * collectEndpointValues and release hand their work to ServiceHelper with this instance as the
 * resolver. restoreFragmentState gives a restored fragment the endpoints of the saved navigation
 * item, and handleNavigationCall leaves the header and login refresh to a NavigationHeaderUpdater.
 */
package com.melvonor.melvonor.utils.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.EndpointFragment;
import com.melvonor.melvonor.FragmentContainer;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.callwebview.CallWebViewFragment;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.navigation.NavigationHeaderUpdater;
import com.melvonor.melvonor.endpoint.planning.PlanningFragment;
import com.melvonor.melvonor.endpoint.web.WebViewFragment;
import com.melvonor.melvonor.utils.ServiceHelper;
import com.melvonor.melvonor.utils.ValueResolver;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AppConfigHandler implements ValueResolver {

    public static boolean isEnabled() {
        return true;
    }

    @Override
    public String resolveKey(String key) {
        // "directory" has its own path, "locations" and "quickaccess" share a second base URL, and
        // every other key gets the default one. A null key throws NullPointerException here.
        if (key.equals("directory")) {
            return apiHost("https://api.vendor.example/campus/directory/");
        } else if (key.equals("locations") || key.equals("quickaccess")) {
            return apiHost("https://my.vendor.example/api/campus/");
        } else {
            return apiHost("https://api.vendor.example/campus/");
        }
    }

    /** The setting melvonor.api.host (e.g. http://127.0.0.1:8086), when set, replaces the URL's host. */
    public static String apiHost(String url) {
        String host = System.getProperty("melvonor.api.host", "");
        return host.isEmpty() ? url : url.replaceFirst("^https://[^/]+", host);
    }

    @Override
    public String resolve(Context context, String key) {
        // Passes this handler as the resolver argument; the result comes entirely from
        // ServiceHelper, as it does for the next two methods.
        return ServiceHelper.resolve(this, context, key);
    }

    @Override
    public List<String> collectEndpointValues(ArrayList<Endpoint<?>> endpoints, Context context) {
        return ServiceHelper.collectEndpointValues(this, endpoints, context);
    }

    @Override
    public void release(Context context) {
        ServiceHelper.stopService(this, context);
    }

    /**
     * The navigation item id is read from savedInstanceState under navigationId, with
     * R.id.nav_home as the default. Its endpoints go to the fragment at index through the setter
     * that the fragment's type offers. Only the first of the five types that matches is used, any
     * other fragment is left untouched, and the same container is returned.
     */
    public FragmentContainer restoreFragmentState(FragmentContainer fragmentContainer, Config endpoints, String navigationId, int index, Bundle savedInstanceState, Activity activity) throws IllegalAccessException {

        // The bundle is read only inside a matching branch, so a null savedInstanceState fails
        // only when the fragment is one of these types.
        if (fragmentContainer.getFragment(index) instanceof EndpointFragment) {
            ((EndpointFragment) fragmentContainer.getFragment(index)).setEndpoints(endpoints.getEndpointsForNavItem(savedInstanceState.getInt(navigationId, R.id.nav_home), activity));
        } else if (fragmentContainer.getFragment(index) instanceof PlanningFragment) {
            ((PlanningFragment) fragmentContainer.getFragment(index)).setSections(endpoints.getEndpointsForNavItem(savedInstanceState.getInt(navigationId, R.id.nav_home), activity));
        } else if (fragmentContainer.getFragment(index) instanceof DashboardFragment) {
            ((DashboardFragment) fragmentContainer.getFragment(index)).setItems(endpoints.getEndpointsForNavItem(savedInstanceState.getInt(navigationId, R.id.nav_home), activity));
        } else if (fragmentContainer.getFragment(index) instanceof CallWebViewFragment) {
            ((CallWebViewFragment) fragmentContainer.getFragment(index)).setSections(endpoints.getEndpointsForNavItem(savedInstanceState.getInt(navigationId, R.id.nav_home), activity));
        } else if (fragmentContainer.getFragment(index) instanceof WebViewFragment) {
            ((WebViewFragment) fragmentContainer.getFragment(index)).setSections(endpoints.getEndpointsForNavItem(savedInstanceState.getInt(navigationId, R.id.nav_home), activity));
        }
        return fragmentContainer;
    }

    /**
     * A new NavigationHeaderUpdater is built on every call, and the Call returned is whatever
     * refreshLogin returns for the given call.
     */
    public Call handleNavigationCall(Call call, NavigationView navigationView, Config config, AppCompatActivity baseActivity) {
        NavigationHeaderUpdater navigationHeaderUpdater = new NavigationHeaderUpdater();
        return navigationHeaderUpdater.refreshLogin(navigationView, config, baseActivity, call);
    }


}
