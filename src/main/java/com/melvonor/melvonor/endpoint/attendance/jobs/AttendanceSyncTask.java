package com.melvonor.melvonor.endpoint.attendance.jobs;

import android.app.job.JobParameters;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.appschov2.essec.R;

import okhttp3.HttpUrl;

/**
 * {@link AsyncTask} used to fetch and refresh attendance cached data.
 * Basically compare data and send notification if there is any differences.
 * It could be triggered by {@link AlarmReceiverAttendance} or {@link JobScheduleAttendance}
 *
 * When the wifi-only preference is enabled, it only runs on a wifi connection.
 */
public class AttendanceSyncTask extends AsyncTask {

    private Context context;
    private boolean wifiOnly;

    public AttendanceSyncTask(Context context) {
        this.context = context;
        // The Wi-Fi-only preference is read once at construction, so a change applies from the
        // next task.
        this.wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.check_box_data), false);
    }

    /**
     * Loads the cached attendance and fetches the server's version when the
     * {@link LogoutHandler} check allows it.
     *
     * @param context main context
     */
    private void syncAttendance(Context context) {
        LogoutHandler logoutHandler = new LogoutHandler();
        if (logoutHandler.isLoggedIn(context)) {
            AttendanceUpdater attendanceUpdater = new AttendanceUpdater(context);

            AppConfigHandler appConfigHandler = new AppConfigHandler();
            // The cached copy is looked up by this URL: the resolved "attendance" base with
            // "attendance" appended.
            String url = appConfigHandler.resolveKey("attendance") + "attendance";
            HttpUrl httpUrl = HttpUrl.parse(url);

            AttendanceEndpoint attendanceEndpoint = AttendanceEndpoint.loadFromCache(context, httpUrl, 2);
            attendanceUpdater.fetchAttendance(attendanceEndpoint);
        }
    }

    /**
     * This runs on a worker thread, which the blocking fetch in AttendanceUpdater needs.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }

        // Without Wi-Fi-only, the sync runs even when no active network was found. With it, a
        // missing ConnectivityManager or a non-Wi-Fi network skips the sync.
        if (!this.wifiOnly) {
            syncAttendance(context);
        } else {

            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                syncAttendance(context);
            }
        }

        // Only a job-scheduled run passes the job and its parameters
        if (objects.length > 1 && (objects[0] instanceof JobScheduleAttendance) && (objects[1] instanceof JobParameters)) {
            ((JobScheduleAttendance) objects[0]).jobFinished((JobParameters) objects[1], false);
        }

        // The job reports finished with reschedule false, so the scheduler does not retry a failed
        // sync.
        return null;
    }
}
