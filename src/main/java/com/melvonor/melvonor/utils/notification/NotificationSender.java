package com.melvonor.melvonor.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.utils.navigation.CountlyWrapper;

import ly.count.android.sdk.Countly;

/**
 * Creates the notification channels and shows the app's notifications.
 */
public class NotificationSender extends ContextWrapper {

    /**
     * The builder of the last notification prepared by show(String, String).
     */
    public NotificationCompat.Builder builder;

    public NotificationSender(Context base) {
        super(base);
    }

    /**
     * Creates the channel (API 26 and later) unless it exists already.
     */
    public void createChannel(String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Prepares {@link #builder} with a title and a text on the app's channel, for a service that
     * shows it with startForeground.
     */
    public void show(String title, String content) {
        String channel = getString(R.string.app_name);
        createChannel(channel, channel);
        builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                .setContentTitle(title)
                .setContentText(content);
    }

    /**
     * Shows the model's notification in its channel, which is created when missing. Records the
     * model's Countly event, if any, when Countly is available.
     */
    public void send(NotificationModel model) {
        String channelId = model.getChannelId() != null ? model.getChannelId() : getString(R.string.app_name);
        createChannel(channelId, model.getChannelName() != null ? model.getChannelName() : channelId);
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(model.getDrawable())
                .setContentTitle(model.getTitle())
                .setContentText(model.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(model.getContent()))
                .setContentIntent(model.getPendingIntent())
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(model.getId(), builder.build());

        if (model.getRecordCountly() != null && new CountlyWrapper().isCountlyAvailable(this)) {
            Countly.sharedInstance().recordEvent(model.getRecordCountly());
        }
    }

    public void cancel(int id) {
        NotificationManagerCompat.from(this).cancel(id);
    }

    /**
     * The notification center is open: the notifications it lists are removed from the bar.
     */
    public void cancelAll() {
        NotificationManagerCompat.from(this).cancelAll();
    }
}
