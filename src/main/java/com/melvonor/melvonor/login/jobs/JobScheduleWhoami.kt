package com.melvonor.melvonor.login.jobs

import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent

import com.melvonor.melvonor.MainActivity
import com.melvonor.melvonor.login.utils.SessionPrefs
import com.melvonor.melvonor.utils.notification.NotificationModel
import com.melvonor.melvonor.utils.notification.NotificationSender
import com.melvonor.appschov2.essec.R

/**
 * Runs the whoami check only when the stored terms version matches the bundled one. Otherwise it
 * asks a logged-in user to review the new terms.
 */
class JobScheduleWhoami : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        // The cgu_version string resource must hold an integer, or toInt() throws
        // NumberFormatException.
        val cguVersion = getString(R.string.cgu_version).toInt()
        val prevCguVersion = SessionPrefs.getVersionCode(this)
        // CGU version differs from the stored one while logged in: show a notification instead of running the task
        if (cguVersion != prevCguVersion && SessionPrefs.isLoggedIn(this)) {
            // These flags clear the existing task, so MainActivity starts fresh with the "cgu"
            // extra.
            val intent = Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("cgu", getString(R.string.cgu))
            // The fixed request code and FLAG_UPDATE_CURRENT make each run reuse one PendingIntent
            // and replace its extras.
            val pendingIntent = PendingIntent.getActivity(this, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val model = NotificationModel()
                    .setPendingIntent(pendingIntent)
                    .setChannelId("cgu")
                    .setChannelName("CGU")
                    .setId(14)
                    .setDrawable(R.drawable.ic_flag_white_24dp)
                    .setTitle(getString(R.string.cgu_info))
                    .setContent(getString(R.string.cgu_info_message))
                    .setObject(getString(R.string.cgu))
                    .setType("")
            NotificationSender(baseContext).send(model)
            // Nothing left to run in the background: the job is finished
            return false
        } else {
            WhoamiTask(applicationContext).execute(this, jobParameters)
        }
        return true
    }

    /**
     * Returning true asks the system to reschedule the job when it is stopped early.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return true
    }
}
