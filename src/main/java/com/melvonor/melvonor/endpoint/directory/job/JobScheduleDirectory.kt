/*
 * Runs the directory sync as a scheduled job: the work goes to DirectorySyncTask, and a stopped
 * job asks to be rescheduled.
 */
package com.melvonor.melvonor.endpoint.directory.job

import android.app.job.JobParameters
import android.app.job.JobService

class JobScheduleDirectory : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        DirectorySyncTask(applicationContext).execute(this, params)
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true
}
