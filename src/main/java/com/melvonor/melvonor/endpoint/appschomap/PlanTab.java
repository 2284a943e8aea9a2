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
 * Plans tab. It is never visible and builds no view, so only item and query dispatch do anything.
 */
public class PlanTab implements Endpoint {

    public static Integer defaultResource = R.string.action_plan;

    @Override
    public String getTitle(Context applicationContext, int position) {
        return applicationContext.getString(R.string.action_plan);
    }

    @Override
    public String getTabTitle(Context applicationContext){
        return applicationContext.getString(R.string.action_plan);
    }

    @Override
    public Boolean isVisible() {
        return false;
    }

    @Override
    public String getIcon(Context applicationContext) {
        return null;
    }

    @Override
    public Call createView(View view, Config configuration,
                           Fragment fragment, Call previousAsyncTask){
        // Null means this tab starts no request, so there is nothing for the caller to cancel.
        return null; }

    @Override
    public void onTabSelected(View view){

    }

    /**
     * Dispatch action to this tab.
     *
     * @param item            Item tapped by user
     * @param applicationContext Application activity
     */
    @Override
    public void onItemAction(Object item, Context applicationContext) {
        EndpointHelper.dispatchItemAction(this, item, applicationContext);
    }

    /**
     * Fire query change to tabs
     *
     * @param query String that was queried
     */
    @Override
    public void onQuery(String query) {
        EndpointHelper.dispatchQuery(this, query);
    }
}
