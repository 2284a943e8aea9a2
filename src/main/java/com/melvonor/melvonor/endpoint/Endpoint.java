package com.melvonor.melvonor.endpoint;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.utils.config.Config;

import retrofit2.Call;

/**
 * One section, tab or dashboard card shown by the host fragments.
 *
 * @param <T> the response model of the section
 */
public interface Endpoint<T> {

    /** Title of the section. */
    String getTitle(Context context);

    /** Title of the section's page at {@code position}. */
    String getSectionTitle(Context context, int position);

    /** Whether the host offers a search for this section. */
    Boolean isSearchable();

    /** Name recorded by the analytics. */
    String getAnalyticsName(Context context);

    /** Starts loading the section into {@code view}; returns the call for the host to cancel. */
    Call load(View view, Config config, Fragment fragment, Call previousCall);

    /** Shows what is known (cached or initial state) in {@code view}. */
    void refresh(View view);

    /** Pushes new data or an event to the section. */
    default void onDataChanged(Object data, Context context) {
        EndpointHelper.onDataChanged(this, data, context);
    }

    /** Passes the host's search query to the section. */
    default void filter(String query) {
        EndpointHelper.filter(this, query);
    }
}
