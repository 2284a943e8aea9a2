/*
 * Holds the six views of one notification row, looked up once when the holder is built so that
 * each bind only sets their content.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.appschov2.essec.R

class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each !! makes a layout that lacks one of these ids fail as soon as the holder is created,
     * not later at bind time.
     */
    val typeIcon: AppCompatImageView = itemView.findViewById(R.id.notification_center_type_icon)!!
    val typeText: AppCompatTextView = itemView.findViewById(R.id.notification_center_type)!!
    val dateText: AppCompatTextView = itemView.findViewById(R.id.notification_center_date)!!
    val hourText: AppCompatTextView = itemView.findViewById(R.id.notification_center_hour)!!
    val titleText: AppCompatTextView = itemView.findViewById(R.id.notification_center_title)!!
    val descriptionText: AppCompatTextView =
        itemView.findViewById(R.id.notification_center_description)!!
}
