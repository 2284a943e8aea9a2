/*
 * Inflates the contact map layout and fills its pager with a ContactPagerAdapter built from the
 * application's Config and this fragment. newInstance is the only factory and takes no arguments.
 */
package com.melvonor.melvonor.endpoint.contactmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactPagerAdapter
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.appschov2.essec.R

/**
 * Campus contacts: a pager of campus cards; a tap on a card opens its ContactDetailActivity.
 */
class ContactMapFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_contact_map, container, false)
        // The ?. leaves the view with no adapter when the layout has no contact_pager. The cast
        // throws ClassCastException unless the Application class is a Config.
        view.findViewById<ViewPager>(R.id.contact_pager)?.adapter =
            ContactPagerAdapter(requireActivity().application as Config, this)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment = ContactMapFragment()
    }
}
