/*
 * Runs a short foreground pass around AppConfigHandler().release. On Android O and above, onCreate
 * first posts an app-named notification and promotes the service to the foreground. It then runs
 * the release and leaves the foreground state, which removes that notification. onDestroy cancels
 * the same notification id, and START_NOT_STICKY keeps the system from restarting the service
 * after it is killed.
 */
package com.melvonor.melvonor.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.melvonor.melvonor.utils.navigation.AppConfigHandler
import com.melvonor.melvonor.utils.notification.NotificationSender
import com.melvonor.appschov2.essec.R

class MelvonorService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private var notificationHelper: NotificationSender? = null

    override fun onCreate() {
        super.onCreate()

        // Android O and above require a foreground notification for this service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationSender = NotificationSender(baseContext)
            notificationSender.show(
                notificationSender.getString(R.string.app_name),
                notificationSender.getString(R.string.app_name)
            )
            startForeground(notificationId, notificationSender.builder.build())
            notificationHelper = notificationSender
        }

        AppConfigHandler().release(this)
        @Suppress("DEPRECATION")
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        if (notificationHelper != null) {
            notificationHelper!!.cancel(notificationId)
        }

        super.onDestroy()
    }

    companion object {
        /**
         * Set once per process from the clock, so it lies in 0 to 9999; a clock value of 123456789
         * gives 6789.
         */
        private val notificationId = (System.currentTimeMillis() % 10000).toInt()
    }
}
