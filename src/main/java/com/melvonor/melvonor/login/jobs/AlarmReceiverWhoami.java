/*
 * Schedules and runs the periodic whoami refresh. On boot, or on a broadcast whose action is
 * BackgroundPuller's canonical class name, the receiver sets a repeating alarm that starts
 * BackgroundPuller. Each start launches a WhoamiTask when the network is connected, then stops the
 * service.
 */
package com.melvonor.melvonor.login.jobs;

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

public class AlarmReceiverWhoami extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED") ||
                Objects.equals(intent.getAction(), BackgroundPuller.class.getCanonicalName())) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent backgroundPuller = new Intent(context, BackgroundPuller.class);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service with request
            // code 0, so repeated broadcasts replace the alarm rather than add one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, backgroundPuller, PendingIntent.FLAG_CANCEL_CURRENT);
            // ELAPSED_REALTIME counts from boot and does not wake the device; a trigger of 5000 ms
            // is already past after boot, so the first start comes at once, then one every
            // getRefreshInterval() ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 5 * 1000, ConfigDurations.getRefreshInterval(), pendingIntent);
        }
    }

    public static class BackgroundPuller extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                new WhoamiTask(getApplicationContext()).execute();
            }
            // Stops only if no newer start has arrived; the WhoamiTask and its request go on
            // running after the service stops.
            stopSelf(startId);
            return Service.START_STICKY_COMPATIBILITY;
        }

        @Override
        public void onTaskRemoved(Intent intent) {
            super.onTaskRemoved(intent);
        }
    }
}
