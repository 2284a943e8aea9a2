/*
 * Hands each run of the scheduled attendance job to a background task, which needs this service
 * and the parameters to end it.
 */
package com.melvonor.melvonor.endpoint.attendance.jobs

import android.app.job.JobParameters
import android.app.job.JobService

/**
 * Job 4 (JobRegistry.registerAttendanceJobs): runs [AttendanceSyncTask], which calls jobFinished.
 */
class JobScheduleAttendance : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        AttendanceSyncTask(applicationContext).execute(this, params)
        // True keeps the job running after this returns.
        return true
    }

    /**
     * True asks the scheduler to retry a stopped run.
     */
    override fun onStopJob(params: JobParameters): Boolean = true
}
