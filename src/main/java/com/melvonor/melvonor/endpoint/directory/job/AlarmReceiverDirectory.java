/*
 * Schedules a repeating alarm when the device finishes booting, or when a broadcast arrives whose
 * action is BackgroundPuller's canonical class name. The alarm first starts BackgroundPuller 5
 * seconds later and then repeats at ConfigDurations' half-day interval. BackgroundPuller runs one
 * DirectorySyncTask when the network is connected and then asks to stop, so each alarm gives a
 * short-lived service start.
 */
package com.melvonor.melvonor.endpoint.directory.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.ConfigDurations;
import com.melvonor.melvonor.utils.NetworkUtils;

import java.util.Objects;

/**
 * Réceptacle de l'alarme : au démarrage ou sur demande, programme la synchro répétée de l'annuaire en arrière-plan.
 */
public class AlarmReceiverDirectory extends BroadcastReceiver {

    public AlarmReceiverDirectory() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must be a Config, or this cast throws before the action is
        // checked.
        Config config = (Config) context.getApplicationContext();
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED) || Objects.equals(intent.getAction(), BackgroundPuller.class.getCanonicalName())) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent backgroundIntent = new Intent(context, BackgroundPuller.class);
            // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for this
            // service, so a repeated boot or request leaves one live alarm rather than two.
            PendingIntent resultPendingIntent =
                    PendingIntent.getService(
                            context,
                            0,
                            backgroundIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );

            // ELAPSED_REALTIME counts time since boot and does not wake the device; a due alarm
            // fires once it is awake. The first start comes 5000 ms after now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 5L, ConfigDurations.getHalfDayInterval(), resultPendingIntent);
        }
    }

    public static class BackgroundPuller extends Service {

        public BackgroundPuller() {
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Context context = getApplicationContext();
            if(NetworkUtils.isConnected(context))
                new DirectorySyncTask(context).execute();
            // stopSelf(startId) stops the service only if no newer start has arrived; the
            // AsyncTask keeps running on its own thread.
            stopSelf(startId);
            return START_STICKY_COMPATIBILITY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }

        @Override
        public IBinder onBind(Intent i) {
            // Returning null means this service does not accept binding.
            return null;
        }
    }
}
