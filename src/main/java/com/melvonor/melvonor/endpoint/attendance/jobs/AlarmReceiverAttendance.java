package com.melvonor.melvonor.endpoint.attendance.jobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.ConfigDurations;

import java.util.Objects;

/**
 * {@link BroadcastReceiver} used to schedule the {@link BackgroundPuller} service using {@link AlarmManager},
 * which then runs the {@link AttendanceSyncTask} at a repeating interval.
 *
 * @see AttendanceSyncTask
 * @see AlarmManager
 */
public class AlarmReceiverAttendance extends BroadcastReceiver {

   /**
    * Callback for alarm intent.
    * Configures the {@link AlarmManager} using a {@link PendingIntent} targeting {@link BackgroundPuller}.
    *
    * @param context receiving context
    * @param intent ( {@link Intent#ACTION_BOOT_COMPLETED} or
    *                     {@link BackgroundPuller} )
    */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast and an intent whose action is BackgroundPuller's canonical name
        // set the alarm. Any other action is ignored.
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)
                || Objects.equals(intent.getAction(), BackgroundPuller.class.getCanonicalName())) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The alarm starts BackgroundPuller directly. Later ticks do not come back through
            // this receiver.
            Intent pullData = new Intent(context, BackgroundPuller.class);
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
            // service. Receiving the broadcast again therefore leaves a single repeating alarm,
            // not several.
            PendingIntent alarmIntent = PendingIntent.getService(context, 0, pullData,
                                                                 PendingIntent.FLAG_CANCEL_CURRENT);

            // first trigger at 5 seconds of elapsed time since boot
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                                  5000L,
                                  ConfigDurations.getRefreshInterval(), alarmIntent);
        }
    }

    /**
     * Service class used as bridge between {@link AlarmManager} and the application.
     * This will kick the {@link AttendanceSyncTask} if the {@link NetworkUtils} check passes.
     *
     * @see AlarmManager
     * @see JobScheduleAttendance
     */
    public static class BackgroundPuller extends Service {
        /**
         * Each alarm tick starts a sync only when NetworkUtils reports a connection. Otherwise the
         * tick is skipped and the next one tries again.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            if (NetworkUtils.isConnected(getApplicationContext())) {
                AttendanceSyncTask task = new AttendanceSyncTask(getApplicationContext());
                task.execute();
            }

            // The service stops once the sync is handed on; the next alarm start triggers
            // another sync.
            stopSelf(startId);
            return START_STICKY_COMPATIBILITY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Started service only; binding is not supported.
            return null;
        }
    }
}
