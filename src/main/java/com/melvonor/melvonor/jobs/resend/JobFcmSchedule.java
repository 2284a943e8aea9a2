/*
 * Resends the receipts saved in the "messaging" preferences on a background thread, posting each
 * through ReceiptSender.createCall and removing its key only after a successful response, so
 * failed ones stay saved.
 */
package com.melvonor.melvonor.jobs.resend;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvonor.melvonor.endpoint.fcm.ReceiptSender;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Job 3: resends the message receipts that ReceiptSender saved after a failed post. A receipt is
 * dropped once the server accepted it.
 */
public class JobFcmSchedule extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
        final Map<String, ?> pending = prefs.getAll();
        // Returning false means no work runs, so jobFinished is not called.
        if (pending.isEmpty() || !SessionPrefs.isLoggedIn(context)) {
            return false;
        }
        new Thread(() -> {
            for (Map.Entry<String, ?> entry : pending.entrySet()) {
                // Keys are "status/messageId"
                String[] key = entry.getKey().split("/");
                // A key without "/" or with a non-numeric id throws a RuntimeException, which is
                // caught below so the other entries are still sent.
                try {
                    // "answered/42" with value "yes" posts {"response": "yes"}; "received/42"
                    // posts the plain receipt and its "" value is unused.
                    Response<ResponseBody> response = ReceiptSender.createCall(context, key[0],
                            Integer.parseInt(key[1]), String.valueOf(entry.getValue())).execute();
                    if (response.isSuccessful()) {
                        prefs.edit().remove(entry.getKey()).apply();
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            jobFinished(jobParameters, false);
        }).start();
        // True because the thread keeps working until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the system to run the job again after an early stop.
        return true;
    }
}
