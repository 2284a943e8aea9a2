/*
 * Feeds a RecyclerView either with notification rows or, when the list is null or empty, with a
 * single placeholder row saying there are no notifications. getItemCount and getItemViewType both
 * test the same emptiness, so the list is either all data rows or exactly one placeholder row.
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Each data row
 * gets a NotificationClickListener bound to its list and position, which opens the detail dialog
 * on tap.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.melvonor.utils.DimensionUtils
import com.melvonor.melvonor.utils.navigation.FragmentNavigator
import com.melvonor.melvonor.utils.offline.InternetTextViewHolder
import com.melvonor.appschov2.essec.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class NotificationCenterAdapter(
    val context: Context,
    private var notifications: ArrayList<NotificationCenterModel>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType can also return RESPONSE_NULL, and that type reuses the connection-failure
     * row layout as the empty-list placeholder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == DimensionUtils.TYPE_DATA) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.row_notification, parent, false)
            return NotificationViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_internet_failure, parent, false)
            return InternetTextViewHolder(v)
        }
    }

    /**
     * Swaps in a new empty list without notifying the RecyclerView, so the caller must trigger a
     * refresh before the placeholder row appears; the list given to the constructor is not
     * modified.
     */
    fun clearNotifications() {
        this.notifications = ArrayList()
    }

    /**
     * One Calendar and two formatters are shared by every bind and reused in place; both
     * formatters follow the device locale and time zone.
     */
    private val calendar = Calendar.getInstance()
    private val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemViewType ignores its argument, so passing the holder's view type here still
        // yields a type that depends only on whether the list is empty.
        val type = getItemViewType(holder.itemViewType)
        if (type == DimensionUtils.TYPE_DATA) {
            val notificationViewHolder = holder as NotificationViewHolder
            // A null field clears its view, so a recycled holder shows nothing of its last row.
            notifications?.let {
                it[position].type?.let { type ->
                    @Suppress("DEPRECATION")
                    notificationViewHolder.typeText.text = type.capitalize()
                    notificationViewHolder.typeIcon.setImageResource(
                        FragmentNavigator().getIconResource(
                            context,
                            type
                        )
                    )
                } ?: run {
                    notificationViewHolder.typeText.text = null
                    notificationViewHolder.typeIcon.setImageDrawable(null)
                }
                it[position].date?.let { date ->
                    calendar.timeInMillis = date.toLong()
                    notificationViewHolder.dateText.text = dateFormat.format(calendar.time)
                    notificationViewHolder.hourText.text = timeFormat.format(calendar.time)
                } ?: run {
                    notificationViewHolder.dateText.text = null
                    notificationViewHolder.hourText.text = null
                }
                it[position].title?.let { title ->
                    notificationViewHolder.titleText.text = title
                } ?: run { notificationViewHolder.titleText.text = null }
                it[position].description?.let { description ->
                    notificationViewHolder.descriptionText.text = description
                } ?: run { notificationViewHolder.descriptionText.text = null }
                // The listener keeps this bind's position and the list reference held now, so a
                // later clearNotifications does not change what an already bound row opens.
                notificationViewHolder.itemView.setOnClickListener(
                    NotificationClickListener(
                        it,
                        notificationViewHolder,
                        this,
                        position
                    )
                )
            }
        } else {
            val internetTextViewHolder = holder as InternetTextViewHolder
            internetTextViewHolder.getInternetText().setText(R.string.no_notifications)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (notifications.isNullOrEmpty()) {
            DimensionUtils.RESPONSE_NULL
        } else {
            DimensionUtils.TYPE_DATA
        }
    }

    override fun getItemCount() = if (notifications.isNullOrEmpty()) 1 else notifications!!.size

    companion object {
        /**
         * Keeps the first 24 characters of the 25-character class name, dropping its final letter.
         */
        private val TAG = "NotificationCenterAdapter".substring(0..23)
    }
}
