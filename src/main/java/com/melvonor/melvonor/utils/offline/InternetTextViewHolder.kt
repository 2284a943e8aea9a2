/*
 * Wraps a list row whose internet_text text view is looked up once, at creation. A row without
 * that view throws there instead of later.
 */
package com.melvonor.melvonor.utils.offline

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.appschov2.essec.R

class InternetTextViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    private val internetText : AppCompatTextView

    init {
        this.internetText = itemView.findViewById<AppCompatTextView>(R.id.internet_text)!!
    }

    fun getInternetText() : AppCompatTextView = internetText
}
