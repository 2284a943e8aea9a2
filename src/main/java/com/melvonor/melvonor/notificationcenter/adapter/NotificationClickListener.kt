/*
 * Handles a tap on one notification row. It records an analytics event when Countly is available,
 * then asks ExtraDialogHandler to show a dialog built from that notification's type and tag. The
 * adapter's context must be a NotificationCenterActivity, because onClick casts it to that class.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import android.view.View
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity
import com.melvonor.melvonor.utils.navigation.CountlyWrapper
import com.melvonor.melvonor.utils.navigation.ExtraDialogHandler
import com.melvonor.appschov2.essec.R
import java.util.ArrayList
import ly.count.android.sdk.Countly

class NotificationClickListener(
    private val notifications: ArrayList<NotificationCenterModel>,
    holder: NotificationViewHolder,
    private val adapter: NotificationCenterAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (CountlyWrapper().isCountlyAvailable(adapter.context)) {
            Countly.sharedInstance()
                .recordEvent(adapter.context.getString(R.string.countly_dashboard_notification_details))
        }
        ExtraDialogHandler().showDialogFromJson(
            adapter.context as NotificationCenterActivity,
            notifications[position].type,
            notifications[position].tag
        )
    }
}
