/*
 * Endpoint for a section whose title comes from a string resource and which loads nothing itself:
 * load returns the call it was given, refresh does nothing, search is off, and the analytics name
 * is null.
 */
package com.melvonor.melvonor.endpoint.web;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.utils.config.Config;

import retrofit2.Call;

public class ResourceEndpoint implements Endpoint<ResourceEndpoint> {
    /**
     * Stays -1 until setTitleResId is called; getString throws Resources.NotFoundException for an
     * id that is not a real resource, so it must be set first.
     */
    public Integer titleResId = -1;

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public ResourceEndpoint setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(titleResId);
    }
    @Override
    public String getSectionTitle(Context context, int res) {
        return context.getString(titleResId);
    }

    @Override
    public Boolean isSearchable(){
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call previousCall) {
        // No request is made; the caller's call is handed back unchanged.
        return previousCall;
    }

    @Override
    public void refresh(View view) {}

    @Override
    public void onDataChanged(Object object, Context context) {
        EndpointHelper.onDataChanged(this, object, context);
    }

    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }
}
