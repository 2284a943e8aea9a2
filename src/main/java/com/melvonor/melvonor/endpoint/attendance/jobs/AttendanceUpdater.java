/*
 * Fetches the current attendance list from the server and compares it with the cached list to
 * decide whether to notify. fetchAttendance makes a blocking Retrofit call, so it must run off the
 * main thread, as AttendanceSyncTask does from doInBackground, and passes a successful body to
 * notifyChanges. notifyChanges collects entries whose justified flag changed or whose uid is new.
 * When any exist, it has buildNotification store the change in the notification center cache
 * through saveToNotificationCenter, sends the notification, then updates the visible fragment and
 * the badge.
 */
package com.melvonor.melvonor.endpoint.attendance.jobs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.attendance.adapter.AttendanceResponse;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.AttendanceHelper;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.melvonor.utils.notification.NotificationSender;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * {@link ContextWrapper} used to fetch server for attendance updates
 */
public class AttendanceUpdater extends ContextWrapper {

    /**
     * The same id serves as the notification id and the PendingIntent request code. With
     * FLAG_CANCEL_CURRENT, each new notification's intent therefore cancels the previous one.
     */
    private static final Integer notificationId = 3;

    public AttendanceUpdater(Context base) {
        super(base);
    }

    public void fetchAttendance(final AttendanceEndpoint currentAttendances) {
        // The base URL comes from resolveKey with an empty key, while the HTTP client and the
        // login token are both built for the attendance key.
        String url = new AppConfigHandler().resolveKey("");
        OkHttpClient okHttpClient = NetworkUtils.createClient(this.getApplicationContext(), "attendance");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EndpointInterface restApi = retrofit.create(EndpointInterface.class);
        final Call<AttendanceEndpoint> endpointCall = restApi.getAttendance(SessionPrefs.getLogin(this.getApplicationContext()),
                SessionPrefs.getLoginToken(this.getApplicationContext(), "attendance"));


        try {

            // execute() blocks until the response arrives. A non-success status or an IOException
            // ends the sync without any notification.
            Response<AttendanceEndpoint> response = endpointCall.execute();
            if (response.isSuccessful()) {

                AttendanceEndpoint attendanceEndpoint = response.body();
                notifyChanges(currentAttendances, attendanceEndpoint);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method will craft a {@link NotificationModel} to be sent and store the change in the history.
     * @param attendanceEndpointOld saved
     * @param attendanceEndpointNew fetched from API
     */
    public void notifyChanges(AttendanceEndpoint attendanceEndpointOld, AttendanceEndpoint attendanceEndpointNew) {

        // When the cached response is empty, the comparison is skipped and all three lists stay
        // empty. The method then returns below, so a first sync with no cache never notifies.
        List<AttendanceResponse> listTobeModified = new ArrayList<>();
        List<AttendanceResponse> listAdded = new ArrayList<>();
        List<AttendanceResponse> listDeleted = new ArrayList<>();

        // Check if the cache is empty
        if (!attendanceEndpointOld.getResponse().isEmpty()) {
            // Compare data
            for (AttendanceResponse newAttendanceResponse : attendanceEndpointNew.getResponse()) {
                // Matching is by uid with a nested scan, so the cost grows with the old size times
                // the new size. Example: cached uids a and b, fetched a with a changed justified
                // flag plus c; a goes to listTobeModified, c goes to listAdded, and b produces
                // nothing.
                boolean sameId = false;
                for (AttendanceResponse oldAttendanceResponse : attendanceEndpointOld.getResponse()) {
                    // Compare if we have the same event using uid
                    if (newAttendanceResponse.getUid().equals(oldAttendanceResponse.getUid())) {
                        sameId = true;
                        // If same uid and the "justified" field is different
                        // Then we add the event to "listTobeModified"
                        if (!newAttendanceResponse.getJustified().equals(oldAttendanceResponse.getJustified())) {
                            listTobeModified.add(newAttendanceResponse);
                        }
                        break;
                    }
                }
                if (!sameId) {
                    listAdded.add(newAttendanceResponse);
                }
            }

        }

        // If there is a modification or any update, we send the notification
        if (listTobeModified.isEmpty() && listAdded.isEmpty() && listDeleted.isEmpty()) {
            return;
        }

        // Create an object for attendance and we set a special shorted details
        ObjectAttendanceResponse objectAttendanceResponse = new ObjectAttendanceResponse(listTobeModified, listAdded);

        // ObjectAttendanceResponse regroups both lists by each entry's current justified flag, not
        // by modified versus added, so the dialog's sections reflect the fetched justified state.
        NotificationSender sender = new NotificationSender(this);
        NotificationModel notificationModel = buildNotification(objectAttendanceResponse);
        sender.send(notificationModel);

        // The application context is cast to Config to get the activity currently shown. When
        // there is none, or it has no current fragment, only the notification and the badge are
        // updated.
        AppCompatActivity activity = ((Config) getApplicationContext()).getCurrentActivity();

        if (null != activity) {
            Fragment activeFragment = DimensionUtils.getCurrentFragment(activity);
            if (activeFragment != null) {
                NavigationActions navigationActions = new NavigationActions();
                navigationActions.dispatchFragmentUpdate(activeFragment, activity, getApplicationContext(), attendanceEndpointNew);
            }
        }
        // Posted after the update above, so the badge counts the list it has just shown.
        AttendanceEndpoint.refreshBadge(getApplicationContext());
    }

    /**
     * Save the notification in the shared DB for displaying it on NotificationCenter
     * @param title {@link String}
     * @param content {@link String}
     */
    private int saveToNotificationCenter(ObjectAttendanceResponse objectAttendanceResponse, String title, String content) {
        List<NotificationCenterModel> staticNotificationList;
        CacheStore cacheStore;
        // A read that fails or returns null starts from an empty list, so the new entry is still
        // saved.
        Type typeToken = new TypeToken<List<NotificationCenterModel>>() {
        }.getType();

        try {
            cacheStore = new CacheStore(getApplicationContext(), "notification_center", true);
            staticNotificationList = cacheStore.read("notification_center", typeToken);
        } catch (IOException e) {
            staticNotificationList = null;
            e.printStackTrace();
        }

        if (staticNotificationList == null) {
            staticNotificationList = new ArrayList<>();
        }

        NotificationCenterModel notificationCenterModel = new NotificationCenterModel()
                .setType(AttendanceHelper.getAttendanceType())
                .setDate(Calendar.getInstance().getTimeInMillis())
                .setTitle(title)
                .setDescription(content);

        // The id is set before serializing, so the JSON tag stored with the entry carries it.
        objectAttendanceResponse.setId(notificationCenterModel.hashCode());

        Gson gson = new Gson();
        notificationCenterModel.setTag(gson.toJson(objectAttendanceResponse));

        // add date to the array list at the beginning
        staticNotificationList.add(0, notificationCenterModel);

        // New entries go first, and the write keeps only the first 30. With 30 stored, a new one
        // makes 31 and the last, oldest entry is dropped.
        try {
            cacheStore = new CacheStore(getApplicationContext(), "notification_center", true);
            typeToken = new TypeToken<ArrayList<NotificationCenterModel>>() {
            }.getType();
            cacheStore.write("notification_center",
                    staticNotificationList.subList(0, Math.min(staticNotificationList.size(), 30)),
                    typeToken, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The hash is taken again after setTag. buildNotification stores it on the payload as the
        // key that the dialog later passes to markSeenById.
        return notificationCenterModel.hashCode();
    }

    private NotificationModel buildNotification(ObjectAttendanceResponse data) {
        String title = getApplicationContext().getString(R.string.attendance_updated);
        String content = getApplicationContext().getString(R.string.attendance_updated_sentence);

        // The history entry is saved before the notification is built, so the returned key is
        // available to set on the payload.
        int getTagToMarkSeen = saveToNotificationCenter(data, title, content);

        NotificationModel notificationModel = new NotificationModel();
        notificationModel.setId(notificationId);

        // Set tag to the notification because it's use to mark as seen
        data.setId(getTagToMarkSeen);

        // The payload goes into the extra only after its id is set, keyed by the attendance type,
        // for DialogActivity to open when the notification is tapped.
        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra(AttendanceHelper.getAttendanceType(), data);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationModel.setTitle(title);
        notificationModel.setContent(content);
        notificationModel.setDrawable(R.drawable.ic_assignment_late_white_24dp);
        notificationModel.setPendingIntent(pendingIntent);
        notificationModel.setType("");
        notificationModel.setChannelId(getString(R.string.action_attendance));
        notificationModel.setChannelName(getString(R.string.action_attendance));
        notificationModel.setRecordCountly(getString(R.string.countly_notification_attendance));

        return notificationModel;
    }

}
