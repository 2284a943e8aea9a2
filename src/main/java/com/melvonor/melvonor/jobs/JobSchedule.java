/*
 * Runs a background job that, while a user is logged in, reads the kept grades and planning,
 * fetches the planning again, and hands the copies to GradeUpdateChecker and PlanningUpdater. The
 * static scheduleJobs registers periodic, persisted jobs from a list of JobDefinition. It keeps
 * one boolean flag per job in the default shared preferences so that a job still pending is not
 * scheduled again. onStartJob hands the work to a new thread, and that thread calls jobFinished
 * once it is done.
 */
package com.melvonor.melvonor.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.grades.job.GradeUpdateChecker;
import com.melvonor.melvonor.endpoint.gradeview.GradesEndpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.job.PlanningUpdater;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Job 1: checks the user's grades and planning against the kept copies, which notifies of
 * changes. Also schedules the app's periodic jobs.
 */
public class JobSchedule extends JobService {

    /**
     * Schedules each job unless its flag says it is scheduled already and it is still pending.
     */
    public static void scheduleJobs(Context context, List<JobDefinition> definitions) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (JobDefinition definition : definitions) {
            // A job is skipped only when both hold: an earlier schedule succeeded and set the
            // flag, and the scheduler still has the id pending. A set flag with no pending job
            // leads to a new schedule. Scheduling an id that is already known replaces that job.
            if (preferences.getBoolean(definition.getFlag(), false) && scheduler.getPendingJob(definition.getId()) != null) {
                continue;
            }
            // Periodic with the definition's period, runs on any network, and is kept across
            // reboots through setPersisted.
            JobInfo job = new JobInfo.Builder(definition.getId(), new ComponentName(context, definition.getService()))
                    .setPeriodic(definition.getPeriodMs())
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();
            // The flag is written only on RESULT_SUCCESS, so a failed schedule is tried again on
            // the next call.
            if (scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS) {
                preferences.edit().putBoolean(definition.getFlag(), true).apply();
            }
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob is called on the main thread, so the blocking network calls run on a new
        // thread.
        new Thread(() -> {
            if (SessionPrefs.isLoggedIn(this)) {
                checkGrades();
                checkPlanning();
            }
            // Reached whether or not a user is logged in, and asks for no reschedule. Without it
            // the job would stay running until the system stops it.
            jobFinished(params, false);
        }).start();
        // True tells the system that work goes on after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing here stops the running thread; the true result only asks the system to run the
        // job again later.
        return true;
    }

    private void checkGrades() {
        // The base URL resolved for the key "grades" plus the path "grades" selects the kept copy.
        // HttpUrl.parse gives null for text that is not a URL.
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey("grades") + "grades");
        new GradeUpdateChecker(this).fetchGrades(GradesEndpoint.fetchCachedGrades(this, url).getResponse());
    }

    private void checkPlanning() {
        String baseUrl = new AppConfigHandler().resolveKey("planning");
        // The kept planning is read before the fetch, so PlanningUpdater gets the old copy and the
        // new one.
        PlanningEndpoint cached = PlanningEndpoint.fetchPlanning(this, HttpUrl.parse(baseUrl + "planning"));
        // A Retrofit client is built on every run, using the client NetworkUtils creates for
        // "planning".
        EndpointInterface endpointInterface = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(NetworkUtils.createClient(getApplicationContext(), "planning"))
                .build()
                .create(EndpointInterface.class);
        try {
            // execute blocks, which works here because this runs on the job's own thread.
            Response<PlanningEndpoint> response = EndpointUtils.createCall(this, endpointInterface).execute();
            if (response.isSuccessful() && response.body() != null) {
                // Only a successful answer with a body is compared; in every other case the kept
                // copy stays as it is.
                new PlanningUpdater(this).update(cached, response.body());
            }
        } catch (IOException | RuntimeException e) {
            // Network and runtime failures are only logged, so the thread still reaches
            // jobFinished.
            e.printStackTrace();
        }
    }
}
