/*
 * Supplies the section pager with one fragment per endpoint. The page count, each fragment and
 * each title all come from the same endpoints list and position, so they stay in step.
 */
package com.melvonor.melvonor;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;

import java.util.ArrayList;

/**
 * Adapter of the activity's section pager (R.id.container): one page per endpoint of the drawer
 * item, each made by FragmentNavigator.createFragment, titled by the endpoint's section title.
 */
public class DashboardAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Endpoint<?>> endpoints;
    private final Context context;

    /**
     * An empty pager with no context: getCount returns 0, so getItem and getPageTitle are never
     * reached.
     */
    public DashboardAdapter(FragmentManager fm) {
        this(fm, new ArrayList<>(), null);
    }

    /**
     * The list is kept, not copied; after changing it, the pager must be told through
     * notifyDataSetChanged.
     */
    public DashboardAdapter(FragmentManager fm, ArrayList<Endpoint<?>> endpoints, Context context) {
        super(fm);
        this.endpoints = endpoints;
        this.context = context;
    }

    @Override
    public int getCount() {
        return endpoints.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new FragmentNavigator().createFragment(position, endpoints, context);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return endpoints.get(position).getSectionTitle(context, position);
    }

    /**
     * Builds a new fragment through getItem rather than returning the one the pager shows.
     */
    public Fragment getCurrentItem(int position) {
        return getItem(position);
    }
}
