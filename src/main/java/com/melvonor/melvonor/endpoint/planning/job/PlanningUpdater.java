package com.melvonor.melvonor.endpoint.planning.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.melvonor.utils.notification.NotificationSender;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@link ContextWrapper} that compares the planning held before a fetch with the fetched one and,
 * when classes were added, removed or moved, sends one notification and records it in the
 * notification center.
 */
public class PlanningUpdater extends ContextWrapper {

    /**
     * One fixed id serves every planning notification and is also the PendingIntent request code.
     */
    private static final Integer notificationId = 1;

    public PlanningUpdater(Context base) {
        super(base);
    }

    /**
     * Events are matched by uid. A known uid counts as moved when its start, end or locations
     * changed. With nothing held before (first fill) or an unavailable new planning nothing is
     * compared, and a removed event that has already ended is no change.
     */
    public void update(PlanningEndpoint oldPlanning, PlanningEndpoint newPlanning) {
        if (oldPlanning.getResponse().isEmpty() || !newPlanning.isPlanningAvailable()) {
            return;
        }

        Map<String, PlanningResponse> oldEvents = new HashMap<>();
        for (PlanningResponse event : oldPlanning.getResponse()) {
            oldEvents.put(event.getUid(), event);
        }

        List<PlanningResponse> added = new ArrayList<>();
        List<PlanningResponse> removed = new ArrayList<>();
        List<PlanningResponse> moved = new ArrayList<>();
        for (PlanningResponse event : newPlanning.getResponse()) {
            PlanningResponse oldEvent = oldEvents.remove(event.getUid());
            if (oldEvent == null) {
                added.add(event);
            } else if (!oldEvent.getDtstart().equals(event.getDtstart()) || !oldEvent.getDtend().equals(event.getDtend())
                    || !oldEvent.getLocations().equals(event.getLocations())) {
                moved.add(event);
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        Date now = new Date();
        for (PlanningResponse event : oldEvents.values()) {
            try {
                if (format.parse(event.getDtend()).after(now)) {
                    removed.add(event);
                }
            } catch (ParseException e) {
                removed.add(event);
            }
        }

        ObjectPlanningUpdate planningUpdate = new ObjectPlanningUpdate(added, removed, moved);
        if (!planningUpdate.isEmpty()) {
            new NotificationSender(this).send(buildNotification(planningUpdate));
        }
    }

    /**
     * Prepends the entry to the notification-center list, which keeps at most 30 entries. The
     * update gets the entry's hash as id, by which the dialog marks the entry seen.
     */
    private void saveToNotificationCenter(ObjectPlanningUpdate planningUpdate, String title, String content) {
        Type listType = new TypeToken<List<NotificationCenterModel>>() {}.getType();
        List<NotificationCenterModel> notifications = null;
        try {
            notifications = new CacheStore(getApplicationContext(), "notification_center", true)
                    .read("notification_center", listType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (notifications == null) {
            notifications = new ArrayList<>();
        }

        NotificationCenterModel notificationCenterModel = new NotificationCenterModel()
                .setType(EndpointUtils.getEventKey())
                .setDate(Calendar.getInstance().getTimeInMillis())
                .setTitle(title)
                .setDescription(content);
        // The id is set before serializing into the tag, so the stored entry carries it.
        planningUpdate.setId(notificationCenterModel.hashCode());
        notificationCenterModel.setTag(new Gson().toJson(planningUpdate));
        notifications.add(0, notificationCenterModel);

        try {
            new CacheStore(getApplicationContext(), "notification_center", true)
                    .write("notification_center",
                            notifications.subList(0, Math.min(notifications.size(), 30)),
                            new TypeToken<ArrayList<NotificationCenterModel>>() {}.getType(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private NotificationModel buildNotification(ObjectPlanningUpdate planningUpdate) {
        String title = getString(R.string.planning_updated_title);
        String content = getString(R.string.planning_updated_message);
        saveToNotificationCenter(planningUpdate, title, content);

        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra(EndpointUtils.getEventKey(), planningUpdate);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationModel()
                .setId(notificationId)
                .setTitle(title)
                .setContent(content)
                .setDrawable(R.drawable.ic_event_black_24dp)
                .setPendingIntent(pendingIntent)
                .setType("")
                .setChannelId(getString(R.string.action_planning))
                .setChannelName(getString(R.string.action_planning))
                .setRecordCountly(getString(R.string.countly_notification_planning));
    }
}
