/*
 * Runs one directory sync off the main thread. With the Wi-Fi-only preference off it syncs on any
 * network state; with it on it syncs only when the active network is Wi-Fi. A sync runs only for a
 * logged-in user and consists of one QuickAccessFetcher fetch. When the first two arguments are a
 * JobScheduleDirectory and its JobParameters, the task reports that job finished afterwards.
 */
package com.melvonor.melvonor.endpoint.directory.job;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.appschov2.essec.R;

/**
 * Coeur de la synchro en background
 */

@SuppressLint("StaticFieldLeak")
public class DirectorySyncTask extends AsyncTask {
    private Context context;
    private boolean wifiOnly;

    public DirectorySyncTask(Context context) {
        this.context = context;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the check_box_data preference, which defaults to false, so the Wi-Fi-only
        // restriction is off unless it is set.
        wifiOnly = prefs.getBoolean(context.getString(R.string.check_box_data), false);
    }

    private void syncIfAllowed(Context context) {
        // Login is checked when the task runs, so a logout after scheduling skips the fetch.
        boolean isLoggedIn = new LogoutHandler().isLoggedIn(context);
        if (isLoggedIn) {
            // fetch only enqueues the request, so doInBackground continues before any reply
            // arrives.
            new QuickAccessFetcher(context).fetch();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (!wifiOnly)
            syncIfAllowed(context);
        else {
            // A missing active network or any non-Wi-Fi type skips the sync.
            if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                syncIfAllowed(context);
        }
        // Lancée sans paramètres depuis le service, la tâche n'a pas de job à terminer
        if (objects.length > 1 && objects[0] instanceof JobScheduleDirectory && objects[1] instanceof JobParameters)
            ((JobScheduleDirectory) objects[0]).jobFinished((JobParameters) objects[1], false);
        return null;
    }
}
