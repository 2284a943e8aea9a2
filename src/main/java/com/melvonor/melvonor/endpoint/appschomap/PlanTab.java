package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;

import retrofit2.Call;

/**
 * Plans tab. It offers no search and builds no view, so only item and query dispatch do anything.
 */
public class PlanTab implements Endpoint {

    public static Integer defaultResource = R.string.action_plan;

    @Override
    public String getSectionTitle(Context applicationContext, int position) {
        return applicationContext.getString(R.string.action_plan);
    }

    @Override
    public String getTitle(Context applicationContext){
        return applicationContext.getString(R.string.action_plan);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context applicationContext) {
        return null;
    }

    @Override
    public Call load(View view, Config configuration,
                           Fragment fragment, Call previousAsyncTask){
        // Null means this tab starts no request, so there is nothing for the caller to cancel.
        return null; }

    @Override
    public void refresh(View view){

    }

    /**
     * Dispatch action to this tab.
     *
     * @param item            Item tapped by user
     * @param applicationContext Application activity
     */
    @Override
    public void onDataChanged(Object item, Context applicationContext) {
        EndpointHelper.onDataChanged(this, item, applicationContext);
    }

    /**
     * Fire query change to tabs
     *
     * @param query String that was queried
     */
    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }
}
