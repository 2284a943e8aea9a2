/*
 * Compares the action with two string resources and returns the matching EndpointInterface call,
 * passing the stored login and the stored login token, which is read with an empty default.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.appschov2.essec.R;

import retrofit2.Call;

/**
 * Builds the web view call for the syllabus or Google action.
 */
public class ActionCallFactory {
    public static Call<WebViewEndpoint> getActionCall(final Context ctx, final EndpointInterface endpointInterface, final String action) {


        if (action.equals(ctx.getString(R.string.action_syllabus))) {
            return endpointInterface.getSyllabus(SessionPrefs.getLogin(ctx), SessionPrefs.getLoginToken(ctx, ""));
        } else if (action.equals(ctx.getString(R.string.action_google))) {
            return endpointInterface.getGoogle(SessionPrefs.getLogin(ctx), SessionPrefs.getLoginToken(ctx, ""));
        } else {
            // Any other action yields null, so callers must check before enqueueing. A null action
            // throws NullPointerException at the first equals.
            return null;
        }
    }
}
