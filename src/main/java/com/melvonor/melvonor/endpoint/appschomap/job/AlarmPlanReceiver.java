/*
 * Sets up a recurring background refresh of plan data. On device boot, or on a broadcast whose
 * action is BackgroundPuller's canonical class name, the receiver schedules a repeating alarm that
 * starts BackgroundPuller. On each start, the service launches a PlanFetchTask if the network is
 * connected and then stops itself.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.ConfigDurations;

import java.util.Objects;

public class AlarmPlanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmFcmReceiver", "onReceive: alarm");
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED) || Objects.equals(intent.getAction(), BackgroundPuller.class.getCanonicalName())) {
            Log.d("AlarmFcmReceiver", "onReceive: if");
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent(context, BackgroundPuller.class);

            // Using request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
            // this service intent before a new one is created.
            PendingIntent pIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarmMgr != null) {
                // The 5000 ms trigger is measured from boot, not from now, so once the device has
                // been up longer it fires as soon as it is scheduled. ELAPSED_REALTIME does not
                // wake a sleeping device, and the period comes from
                // ConfigDurations.getDayInterval.
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        5000,
                        ConfigDurations.getDayInterval(),
                        pIntent);
            }
        }
    }

    public static class BackgroundPuller extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Context context = getApplicationContext();
            // When offline, this run is skipped and the next alarm tries again.
            if (NetworkUtils.isConnected(context)) {
                new PlanFetchTask(context).execute();
            }
            // The service stops once the fetch is handed on.
            stopSelf(startId);
            return START_STICKY_COMPATIBILITY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


}
