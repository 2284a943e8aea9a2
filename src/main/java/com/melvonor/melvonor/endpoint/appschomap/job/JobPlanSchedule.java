package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job 5: refreshes the kept campus locations once a day.
 */
public class JobPlanSchedule extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new PlanFetchTask(getApplicationContext()).execute(this, params);
        // The work goes on in the task, which finishes the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
