/*
 * Handles each push message in a fixed order. It parses the data map into an FcmObject and
 * localises it. For a non-empty payload whose id is not yet cached, it marks the message received,
 * notifies, appends and saves the history, posts a receipt and refreshes the screen. The cached
 * history list is the shared state, read from CacheStore first and written back under the same
 * FcmAnswerUpdater tag. createNotificationModel turns the message into a NotificationModel whose
 * tap opens DialogActivity.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.FcmMessageUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.FcmAnswerUpdater;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.melvonor.utils.notification.NotificationSender;
import com.melvonor.appschov2.essec.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives push messages and skips ids already in the cached history. For a new message it shows a
 * notification, stores it, posts a receipt and refreshes the visible fragment. The token callback
 * comes from MyInstanceIdListenerService, so this one declared service gets both.
 */
public class MyFcmListenerService extends MyInstanceIdListenerService {

    @Override
    @SuppressWarnings("unchecked")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Get data from message
        Map<String, String> data = remoteMessage.getData();

        FcmObject message;
        // The data values become a JSON object of strings, the payload value being JSON text
        // itself. A syntax error falls back to an empty FcmObject.
        try {
            // Parse message content
            JsonObject json = new Gson().toJsonTree(data).getAsJsonObject();
            // toJsonTree keeps payload as a JSON string, so replacing it with the parsed element
            // lets Gson map it into FcmObject's payload structure rather than as plain text.
            json.add("payload", new Gson().fromJson(data.get("payload"), JsonElement.class));
            message = new Gson().fromJson(json, FcmObject.class);

        } catch (JsonSyntaxException e) {

            // The fallback object then goes through applyLanguage and the payload check just like
            // a parsed one.
            message = new FcmObject();
        }
        // Adapt the message to the device language
        FcmMessageUtils.applyLanguage(message, Locale.getDefault().getLanguage(), getApplicationContext().getString(R.string.trad_default_lang));

        // A message with an empty payload is dropped with no history entry, notification or
        // receipt. The check also ensures createNotificationModel can read payload element 0.
        if (!message.getPayload().isEmpty()) {

            // Get list of messages in history

            Type type = new TypeToken<List<FcmObject>>() {
            }.getType();

            List<FcmObject> fcmHistoryList;
            try {
                // The TypeToken type makes the cached JSON list come back with FcmObject elements.
                // A read error falls through to null and, below, to an empty list.
                fcmHistoryList = (List<FcmObject>) new CacheStore(getApplicationContext(), FcmAnswerUpdater.getFcmTag(), true).read(FcmAnswerUpdater.getFcmTag(), type);
            } catch (IOException e) {
                e.printStackTrace();
                fcmHistoryList = null;
            }

            if (fcmHistoryList == null) {
                fcmHistoryList = new ArrayList<>();
            }



            boolean inHistory = false;
            // Check if message is already in history
            for (FcmObject object : fcmHistoryList) {
                // Duplicates are matched on id alone, using equals so boxed ids compare by value;
                // a redelivered message stops here.
                if (object.getId().equals(message.getId())) {
                    inHistory = true;
                    break;
                }
            }

            // If it is not in history
            if (!inHistory) {
                // Fill "received" field with current date
                message.setDateReceived(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                // Both fields are set before the notification and the save, so the stored copy
                // records when it arrived.
                message.setReceived(true);

                NotificationSender ns = new NotificationSender(getApplicationContext());

                // Show the notification
                ns.send(createNotificationModel(message));

                fcmHistoryList.add(message);
                // The list returned by prepareHistory replaces the local one and is what gets
                // written and handed to the fragment refresh.
                fcmHistoryList = FcmMessageUtils.prepareHistory(fcmHistoryList);


                // Store message in history
                try {
                    // A failed write is only logged. The notification is already shown and the id
                    // was not stored, so a redelivery of the same message would be shown again.
                    new CacheStore(getApplicationContext(), FcmAnswerUpdater.getFcmTag(), true).write(FcmAnswerUpdater.getFcmTag(), fcmHistoryList);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Send receipt to server
                final SharedPreferences prefs = getApplicationContext().getSharedPreferences("messaging", Context.MODE_PRIVATE);
                // Copied into a final local so the asynchronous callback can still use it after
                // this method has returned.
                final int messageId = message.getId();

                // The message id is part of the base URL, e.g. id 42 gives the base plus
                // "/receipt/42/"; the trailing slash is what Retrofit requires of a base URL.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(new FcmAnswerUpdater().getBaseUrl(getApplicationContext()) + "/receipt/" + message.getId() + "/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                PostInterface postInterface = retrofit.create(PostInterface.class);

                // The session id token is sent with the receipt request.
                Call<ResponseBody> call = postInterface.postReceived(
                        SessionPrefs.getIdToken(getApplicationContext())
                );

                // enqueue returns at once and the callbacks run later on Retrofit's schedule.
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Retrofit reports HTTP error statuses through onResponse, so only calls
                        // that fail to complete reach here, and the "received" status for this id
                        // is kept in the messaging preferences.
                        ReceiptSender.saveStatus(prefs, "received", messageId, null);
                    }
                });

                // Update the current view if needed
                Config config = (Config) getApplicationContext();
                // The application context is cast to Config. With no current activity, or no
                // current fragment in it, no refresh happens.
                AppCompatActivity currentActivity = config.getCurrentActivity();

                if (currentActivity != null) {

                    Fragment currentFragment = DimensionUtils.getCurrentFragment(currentActivity);

                    if (currentFragment != null) {
                        NavigationActions navigationActions = new NavigationActions();

                        // The fragment gets the same list that was just saved, new message
                        // included.
                        navigationActions.dispatchFragmentUpdate(currentFragment, currentActivity, getApplicationContext(), fcmHistoryList);

                    }
                }

            }
        }

    }

    /**
     * Picks an icon by message type: vector on API 24 and later, bitmap otherwise, and an unknown
     * type gets the "simple" icon. The notification id and PendingIntent request code are both id
     * + 4, e.g. id 7 gives 11. The same id therefore reuses one PendingIntent, and
     * FLAG_UPDATE_CURRENT swaps in the new message extra. Title and content come from payload
     * element 0, already localised.
     */
    private NotificationModel createNotificationModel(FcmObject message) {

        // Choose drawable according to message type
        int drawableId;
        switch (message.getType()) {
            case "simple":
                drawableId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? R.drawable.ic_message_white_vector_24dp : R.drawable.ic_message_white_24dp;
                break;
            case "multiplechoice":
                drawableId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? R.drawable.ic_list_white_vector_24dp : R.drawable.ic_list_white_24dp;
                break;
            case "openquestion":
                drawableId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? R.drawable.ic_mode_edit_white_vector_24dp : R.drawable.ic_mode_edit_white_24dp;
                break;
            default:
                drawableId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? R.drawable.ic_message_white_vector_24dp : R.drawable.ic_message_white_24dp;
                break;
        }


        // Define the intent for displaying dialog
        Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        // The whole message travels as the extra, so DialogActivity reads it back under the same
        // getFcmKey key.
        dialogIntent.putExtra(FcmAnswerUpdater.getFcmKey(), message);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), message.getId() + 4, dialogIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Creating message notification model
        NotificationModel notificationModel = new NotificationModel();
        notificationModel.setId(message.getId() + 4);
        notificationModel.setObject(message);
        notificationModel.setTitle(message.getPayload().get(0).getTitle());
        notificationModel.setContent(message.getPayload().get(0).getContent());
        notificationModel.setDrawable(drawableId);
        notificationModel.setType(message.getType());
        // The channel id and the channel name are both the one Config creates for messaging.
        notificationModel.setChannelId(getString(R.string.section_messaging));
        notificationModel.setChannelName(getString(R.string.section_messaging));
        notificationModel.setPendingIntent(pendingIntent);

        return notificationModel;
    }
}
