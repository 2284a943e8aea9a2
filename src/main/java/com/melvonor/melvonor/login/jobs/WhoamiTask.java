package com.melvonor.melvonor.login.jobs;

import android.app.job.JobParameters;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.appschov2.essec.R;

import java.lang.ref.WeakReference;

public class WhoamiTask extends AsyncTask {
    private transient final WeakReference<Context> contextRef;
    private boolean dataOnly;

    /**
     * Constructor to AsyncTask sync
     */
    public WhoamiTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.dataOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.check_box_data), false);
    }

    /**
     * Run the actual sync operation if the user is connected
     *
     * @param context is the Context of an Activity of the app
     */
    private void runSync(Context context) {
        if (new LogoutHandler().isLoggedIn(context)) {
            new WhoamiFetcher(context).fetchWhoami(null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (!dataOnly) {
            runSync(contextRef.get());
        } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            runSync(contextRef.get());
        }
        if (objects.length > 1 && objects[0] instanceof JobScheduleWhoami && objects[1] instanceof JobParameters) {
            // Notify the job scheduler when the task was started from the background job
            ((JobScheduleWhoami) objects[0]).jobFinished(((JobParameters) objects[1]), false);
        }
        return null;
    }
}
