package com.melvonor.melvonor.endpoint.appschomap.job;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.appschov2.essec.R;

/**
 * Refreshes the kept campus locations off the main thread, honouring the Wi-Fi-only preference.
 * The locations are public, so no login is needed.
 */
@SuppressLint("StaticFieldLeak")
public class PlanFetchTask extends AsyncTask {
    private final Context context;
    private final boolean wifiOnly;

    public PlanFetchTask(Context context) {
        this.context = context;
        wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.check_box_data), false);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (!wifiOnly || (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
            new LocationFetcher(context).fetchLocations();
        }
        // Started without parameters by BackgroundPuller, the task has no job to finish.
        if (objects.length > 1 && objects[0] instanceof JobPlanSchedule && objects[1] instanceof JobParameters) {
            ((JobPlanSchedule) objects[0]).jobFinished((JobParameters) objects[1], false);
        }
        return null;
    }
}
