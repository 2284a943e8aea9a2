/*
 * Hosts one endpoint's list in a pull-to-refresh recycler. onCreateView picks the endpoint by the
 * section index, shows the cached copy and starts a load. The search box routes queries to the
 * endpoint's filter. Showing a page records it in Countly and publishes its endpoint through a
 * static field. The last request is held so the next load gets it and onDestroyView can cancel it.
 */
package com.melvonor.melvonor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;
import retrofit2.Call;

/**
 * One page of a drawer section: shows one endpoint's list in fragment_placeholder
 * (swipe_to_refresh around recycler_view), loads it and passes the search query to it.
 */
public class EndpointFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Key of the section index in the arguments bundle; the index survives recreation while the
     * endpoint list does not.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The endpoint of the page the user sees, for updates pushed from outside (messages,
     * attendance).
     */
    private static Endpoint<?> currentEndpoint;

    /**
     * Set through newInstance or setEndpoints, not kept in the arguments: a restored fragment gets
     * them again from AppConfigHandler.restoreFragmentState.
     */
    private ArrayList<Endpoint<?>> endpoints;
    private Endpoint<?> endpoint;
    /**
     * The request the endpoint's load returned; it is passed back to the next load and cancelled
     * when the view goes.
     */
    private Call activeCall;

    public static EndpointFragment newInstance(ArrayList<Endpoint<?>> endpoints, int sectionNumber) {
        EndpointFragment fragment = new EndpointFragment();
        fragment.setEndpoints(endpoints);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until a page has been shown. It is static, so it holds the endpoint of whichever
     * fragment was shown last, across every pager.
     */
    public static Endpoint getCurrentEndpoint() {
        return currentEndpoint;
    }

    public void setEndpoints(ArrayList<Endpoint<?>> endpoints) {
        this.endpoints = endpoints;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        // Missing arguments, or a missing or short endpoint list, leave an empty page with no
        // endpoint, so the menu hides search and the query and resume handlers do nothing.
        int section = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER, 0) : 0;
        if (endpoints == null || section >= endpoints.size()) {
            return rootView;
        }
        endpoint = endpoints.get(section);
        // setUserVisibleHint can arrive before the view exists, while endpoint is still null and
        // onShown is skipped; this catches that case.
        if (getUserVisibleHint()) {
            onShown();
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // The endpoint's callbacks stop the spinner.
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAppThemePrimary, R.color.colorAppThemeAccent);
        refreshLayout.setOnRefreshListener(() -> load(rootView));
        refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        // The cached copy shows at once, the request replaces it.
        endpoint.refresh(rootView);
        load(rootView);
        return rootView;
    }

    private void load(View rootView) {
        // Viewing the attendance list marks its absences seen before it loads.
        if (endpoint instanceof AttendanceEndpoint) {
            new NavigationActions().handleEndpointAction(endpoint, rootView, (Config) rootView.getContext().getApplicationContext(), this, activeCall);
            return;
        }
        // For the other endpoints the returned call replaces activeCall, and the previous one is
        // passed in for the endpoint to handle.
        activeCall = endpoint.load(rootView, (Config) rootView.getContext().getApplicationContext(), this, activeCall);
    }

    /** The endpoint's resume: e.g. the bookmarks re-read what the contact screen changed. */
    @Override
    public void onResume() {
        super.onResume();
        if (endpoint != null) {
            endpoint.onDataChanged(this, getContext());
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels only a request that has started and is still live.
        if (activeCall != null && activeCall.isExecuted() && !activeCall.isCanceled()) {
            activeCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getContext is null while detached, and onShown needs it for the analytics name.
        if (isVisibleToUser && endpoint != null && getContext() != null) {
            onShown();
        }
    }

    private void onShown() {
        currentEndpoint = endpoint;
        String name = endpoint.getAnalyticsName(getContext());
        if (name != null) {
            Countly.sharedInstance().recordView(name);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu follows the login state when the menu is created.
        inflater.inflate(new LogoutHandler().isLoggedIn(getContext()) ? R.menu.menu_private : R.menu.menu_public, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // isSearchable returns a Boolean that may be null; null counts as not searchable.
        searchItem.setVisible(endpoint != null && Boolean.TRUE.equals(endpoint.isSearchable()));
        new NavigationActions().setupSearchMenu(this, (SearchView) searchItem.getActionView(), endpoint, menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters exactly as typing does.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returns true even with no endpoint, so the SearchView takes no default action.
        if (endpoint != null) {
            endpoint.filter(newText);
        }
        return true;
    }
}
