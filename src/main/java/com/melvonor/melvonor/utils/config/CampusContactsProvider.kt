/*
 * Builds the fixed contact data shown for each campus and the list of endpoints that expose it.
 * buildContacts creates four ContactModel entries, each with a name, a picture, a map position and
 * four rows in the same order: address, phone, opening hours and a virtual-visit link. Drawables
 * and localized strings come from the wrapped context's resources, so the provider must be
 * constructed with a non-null context before buildContacts is called. The companion's
 * getCampusContacts hands out a new list holding one ContactMapEndpoint.
 */
package com.melvonor.melvonor.utils.config

import android.content.Context
import android.content.ContextWrapper
import androidx.core.content.res.ResourcesCompat
import com.melvonor.melvonor.endpoint.Endpoint
import com.melvonor.melvonor.endpoint.contactmap.ContactMapEndpoint
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactModel
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactRowDecorators
import com.melvonor.appschov2.essec.R
import com.google.android.gms.maps.model.LatLng
import java.util.ArrayList

class CampusContactsProvider(context: Context?) : ContextWrapper(context) {

    /**
     * Every call builds new models, drawables and lists, so callers never share instances between
     * calls, and the hours text follows the locale current at call time.
     */
    fun buildContacts() = arrayListOf<ContactModel>().apply {
        // LatLng takes latitude then longitude in degrees; getDrawable is given a null theme, so
        // the drawable is loaded without theme attributes.
        add(
            ContactModel(
                "Example Institute Main Site",
                ResourcesCompat.getDrawable(resources, R.drawable.campus_cergy, null),
                LatLng(49.033535, 2.076824),
                arrayListOf<ContactModel.ContactRowModel>().apply {
                    // Address rows carry the accent link decorator, and each site applies it to
                    // its address row alone.
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_location_on_black_24dp,
                            "1 Example Avenue, 00001 Sampletown",
                            arrayListOf(ContactRowDecorators.createAccentLinkDecorator())
                        )
                    )
                    // Phone rows pass no decorator list and so get whatever ContactRowModel uses
                    // by default.
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_local_phone_black_24dp,
                            "+00 0 00 00 00 01"
                        )
                    )
                    // Hours come from a per-site string resource and can be translated, while
                    // addresses and phone numbers are literal text shared by all locales.
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_access_time_black_24dp,
                            resources.getString(R.string.hour_cergy)
                        )
                    )
                    // This row's text is an HTML anchor around the localized virtual_visit label,
                    // paired with createHtmlDecorator; it is the only row type whose text holds
                    // markup.
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_streetview_black_24dp,
                            "<a href='https://goo.gl/maps/VoyyRNJGVbB2'>${resources.getString(R.string.virtual_visit)}</a>",
                            arrayListOf(ContactRowDecorators.createHtmlDecorator())
                        )
                    )
                }
            )
        )
        // Same four-row structure as the first site, with its own picture, position, address,
        // phone and hours string.
        add(
            ContactModel(
                "Example Institute Professional Site",
                ResourcesCompat.getDrawable(resources, R.drawable.campus_ladefense, null),
                LatLng(48.892831, 2.239160),
                arrayListOf<ContactModel.ContactRowModel>().apply {
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_location_on_black_24dp,
                            "2 Example Square, 00002 Sampletown",
                            arrayListOf(ContactRowDecorators.createAccentLinkDecorator())
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_local_phone_black_24dp,
                            "+00 0 00 00 00 02"
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_access_time_black_24dp,
                            resources.getString(R.string.hour_defense)
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_streetview_black_24dp,
                            "<a href='https://goo.gl/maps/Xn352sbteMP2'>${resources.getString(R.string.virtual_visit)}</a>",
                            arrayListOf(ContactRowDecorators.createHtmlDecorator())
                        )
                    )
                }
            )
        )
        // Same four rows again; postcode and phone are stored as ready-formatted text, since no
        // formatting is applied here.
        add(
            ContactModel(
                "Example Institute Eastern Site",
                ResourcesCompat.getDrawable(resources, R.drawable.campus_singapour, null),
                LatLng(1.302233, 103.787694),
                arrayListOf<ContactModel.ContactRowModel>().apply {
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_location_on_black_24dp,
                            "3 Example Park, 000003 Sample City",
                            arrayListOf(ContactRowDecorators.createAccentLinkDecorator())
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_local_phone_black_24dp,
                            "+00 00 00 00 03"
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_access_time_black_24dp,
                            resources.getString(R.string.hour_singapour)
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_streetview_black_24dp,
                            "<a href='https://goo.gl/maps/hDFCrKzQw6J2'>${resources.getString(R.string.virtual_visit)}</a>",
                            arrayListOf(ContactRowDecorators.createHtmlDecorator())
                        )
                    )
                }
            )
        )
        // A negative longitude places this site west of the prime meridian; LatLng clamps latitude
        // to -90..90 and wraps longitude into -180..180.
        add(
            ContactModel(
                "Example Institute Coastal Site",
                ResourcesCompat.getDrawable(resources, R.drawable.campus_maroc, null),
                LatLng(34.144956, -6.731634),
                arrayListOf<ContactModel.ContactRowModel>().apply {
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_location_on_black_24dp,
                            "4 Example Road, Sample Bay",
                            arrayListOf(ContactRowDecorators.createAccentLinkDecorator())
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_local_phone_black_24dp,
                            "+000 0 00 00 00 04"
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_access_time_black_24dp,
                            resources.getString(R.string.hour_maroc)
                        )
                    )
                    add(
                        ContactModel.ContactRowModel(
                            R.drawable.ic_streetview_black_24dp,
                            "<a href='https://goo.gl/maps/gbBXrZHiFC22'>${resources.getString(R.string.virtual_visit)}</a>",
                            arrayListOf(ContactRowDecorators.createHtmlDecorator())
                        )
                    )
                }
            )
        )
    }

    companion object {
        @JvmStatic
        fun getCampusContacts(): ArrayList<Endpoint<*>> {
            return getContacts()
        }

        /**
         * Builds a fresh list on each call holding exactly one ContactMapEndpoint, so a caller may
         * change its list without affecting others.
         */
        fun getContacts() = arrayListOf<Endpoint<*>>().apply {
            add(ContactMapEndpoint())
        }
    }
}
