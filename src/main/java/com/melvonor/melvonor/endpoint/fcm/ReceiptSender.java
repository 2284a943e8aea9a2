package com.melvonor.melvonor.endpoint.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.navigation.FcmAnswerUpdater;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the receipts of a message ("received", "answered") and keeps the ones that could not be
 * sent in the "messaging" preferences, where JobFcmSchedule picks them up.
 */
public class ReceiptSender {

    /**
     * Saved under the key "status/messageId"; the value is the answer, or "" for a plain receipt.
     */
    public static void saveStatus(SharedPreferences prefs, String status, int messageId, String response) {
        prefs.edit().putString(status + "/" + messageId, response == null ? "" : response).apply();
    }

    /**
     * "answered" posts the answer, any other status the plain receipt.
     */
    public static Call<ResponseBody> createCall(Context context, String status, int messageId, String response) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new FcmAnswerUpdater().getBaseUrl(context) + "/receipt/" + messageId + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PostInterface postInterface = retrofit.create(PostInterface.class);
        if ("answered".equals(status)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("response", response);
            return postInterface.postAnswer(SessionPrefs.getIdToken(context), answer);
        }
        return postInterface.postReceived(SessionPrefs.getIdToken(context));
    }

    /**
     * Like the "received" receipt, only a request that could not complete is saved for later.
     */
    public static void sendAnswer(Context context, int messageId, String response) {
        final SharedPreferences prefs = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
        createCall(context, "answered", messageId, response).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                saveStatus(prefs, "answered", messageId, response);
            }
        });
    }
}
