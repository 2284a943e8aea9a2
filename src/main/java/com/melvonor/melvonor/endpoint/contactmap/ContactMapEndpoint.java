package com.melvonor.melvonor.endpoint.contactmap;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;

import retrofit2.Call;

/**
 * Campus contacts section. Its title (action_contact) makes FragmentNavigator show a
 * ContactMapFragment, which builds the cards itself, so this endpoint loads nothing.
 */
public class ContactMapEndpoint implements Endpoint {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.action_contact);
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return context.getString(R.string.action_contact);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call previousCall) {
        // No request: nothing for the host to cancel.
        return null;
    }

    @Override
    public void refresh(View view) {
    }
}
