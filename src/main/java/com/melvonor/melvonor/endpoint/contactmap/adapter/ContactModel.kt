/*
 * Describes one campus contact card: its name, picture, map position and a list of rows that each
 * build their own view. A row inflates a layout holding an icon and a text, fills both from its
 * fields, and then hands the views to its decorators in list order so they can restyle or rewire
 * the row.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.melvonor.appschov2.essec.R
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/**
 * contactRows starts empty by default, but the pager adapter reads the first row as the address,
 * so it needs at least one entry.
 */
data class ContactModel(
    val campus: String,
    var img: Drawable?,
    var latLng: LatLng?,
    var contactRows: ArrayList<ContactRowModel> = ArrayList()
) : Serializable {

    data class ContactRowModel(
        var icon: Int = NO_ICON,
        var text: String = "",
        var decorators: ArrayList<RowDecorator> = ArrayList(),
        var isLocation: Boolean = false
    ) : Serializable {

        /**
         * Called by render after the icon and text are filled; any of the three views may be null.
         */
        interface RowDecorator {
            fun decorate(compat: LinearLayoutCompat?, icon: AppCompatImageView?, text: AppCompatTextView?)
        }

        /**
         * Returns the contact_linear view from a layout inflated without a parent, so the caller
         * must attach it somewhere.
         */
        fun render(context: Context): LinearLayoutCompat? {
            val inflater = LayoutInflater.from(context)
            var linearLayout: LinearLayoutCompat? = null
            inflater?.let {
                @SuppressLint("InflateParams")
                val viewLayout = inflater.inflate(R.layout.activity_detail_contact_row, null)
                viewLayout?.let {
                    linearLayout = viewLayout.findViewById(R.id.contact_linear)

                    val icon = viewLayout.findViewById<AppCompatImageView>(R.id.contact_icon)!!
                    // A row left at NO_ICON (-1) hides its icon with GONE, so the text takes the
                    // freed space.
                    if (this.icon == NO_ICON) {
                        icon.visibility = View.GONE
                    } else {
                        icon.setImageResource(this.icon)
                    }

                    val text = viewLayout.findViewById<AppCompatTextView>(R.id.contact_text)!!
                    text.text = this.text

                    // Decorators run after the plain text is set, so they can read it and replace
                    // it.
                    this.decorators.forEach { decorator ->
                        decorator.decorate(linearLayout, icon, text)
                    }
                }
            }
            return linearLayout
        }

        companion object {
            private val TAG: String = ContactModel::class.java.simpleName
            const val NO_ICON = -1
        }
    }
}
