/*
 * Fills the dashboard's top header with the signed-in user's first and last name and profile
 * picture, all read from session preferences. load and refresh run the same binding on the given
 * view. load starts no request of its own and returns the call it was given. Title, section title
 * and analytics name are all null, search is off, and filtering and data-change handling are
 * passed to EndpointHelper with this item.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.header.adapter.HeaderWhoamiResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.image.glide.GlideRequestConfig;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.essec.R;

import retrofit2.Call;

/**
 * Dashboard top header
 */
public class DashboardHeaderItem implements Endpoint<HeaderWhoamiResponse> {

    @Override
    public Boolean isSearchable() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public Call load(View convertView, Config config, @Nullable Fragment fragment, Call previousCall) {
        // Binding reads only locally stored session data, so no network call is made here.
        bindHeader(convertView);
        // Returning previousCall unchanged keeps the caller's chain of calls pointing at the last
        // real request.
        return previousCall;
    }

    private void bindHeader(View convertView) {
        // Uses the application context, which outlives the view's activity, for the preference
        // reads and the image loader.
        Context context = convertView.getContext().getApplicationContext();
        //IMAGE
        AppCompatImageView pictureHeader = convertView.findViewById(R.id.picture_header);
        //TEXTE
        AppCompatTextView userName = convertView.findViewById(R.id.user_name);

        // Joins first and last name with one space; if either getter returns null, %s prints the
        // word null.
        userName.setText(String.format("%s %s", SessionPrefs.getFirstname(context), SessionPrefs.getLastname(context)));

        // Loads the stored picture URL with the "header" argument and falls back to
        // profile_default. It draws a white border whose 2 dp width DimensionUtils converts to
        // pixels, and the int cast drops any fraction.
        new ImageLoader(context, new GlideRequestConfig(SessionPrefs.getPicture(context), "header"))
                .loadWithBorder(pictureHeader, R.drawable.profile_default, (int) DimensionUtils.dpToPx(context.getResources(), 2f), Color.WHITE);
    }

    @Override
    public void refresh(View convertView) {
        // Rebinding reads the session preferences again, so a changed name or picture shows
        // without a new load.
        bindHeader(convertView);
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return null;
    }

    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }

    @Override
    public void onDataChanged(Object item, Context context) {
        EndpointHelper.onDataChanged(this, item, context);
    }
}
