/*
 * Feeds a ViewPager with one full-width card per campus contact built by CampusContactsProvider,
 * showing the picture, the campus name and the text of the first contact row. Pages are inflated
 * on demand, added to the container and kept in views by position until the pager destroys them. A
 * tap on a card is throttled to one every MIN_CLICK_INTERVAL milliseconds. It then records an
 * analytics event and opens ContactDetailActivity, animating the card image as a shared element.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.content.Intent
import android.content.res.Configuration
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.melvonor.melvonor.endpoint.contactmap.ContactDetailActivity
import com.melvonor.melvonor.utils.config.CampusContactsProvider
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler
import com.melvonor.appschov2.essec.R
import ly.count.android.sdk.Countly

class ContactPagerAdapter(config: Config, fragment: Fragment) : PagerAdapter(), View.OnClickListener {

    /**
     * Built once when the adapter is created; page positions index straight into this list.
     */
    private val contacts = CampusContactsProvider(config.baseContext).buildContacts()
    private var views = SparseArray<View>()
    /**
     * All cards share this value, so the throttle spans taps on different pages. Because it starts
     * at construction time, a tap within 300 ms of the adapter being built is dropped too.
     */
    private var lastClickTime = System.currentTimeMillis()

    override fun getCount(): Int {
        return contacts.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = View.inflate(container.context, R.layout.row_card_contact_map, null)
        val itemImage = v.findViewById<AppCompatImageView>(R.id.img_contact)!!
        itemImage.setImageDrawable(contacts[position].img)

        val itemName = v.findViewById<AppCompatTextView>(R.id.name_contact)!!
        itemName.text = contacts[position].campus

        val itemAddress = v.findViewById<AppCompatTextView>(R.id.address_contact)!!
        // Throws if a contact has an empty contactRows list.
        itemAddress.text = contacts[position].contactRows[0].text

        container.addView(v)

        v.setOnClickListener {
            // ignore taps that follow the previous one too closely
            val now = System.currentTimeMillis()
            if (now - lastClickTime < MIN_CLICK_INTERVAL) return@setOnClickListener
            lastClickTime = now
            Countly.sharedInstance().recordEvent(DefaultContextHandler().getSettingValue(
                it.context,
                it.context.getString(R.string.countly_contact_public_details),
                it.context.getString(R.string.countly_contact_user_details)))

            val ctx = it.context
            // Maps the orientation to the codes below: portrait 1, landscape 2, anything else 0.
            val screenSize = when (ctx.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> IS_PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> IS_LANDSCAPE
                else -> IS_SQUARED
            }
            // Sends the list position as "id". The cast requires the card's context to be an
            // AppCompatActivity, otherwise the tap throws ClassCastException.
            ctx.startActivity(Intent(
                ctx, ContactDetailActivity::class.java
            )
            .putExtra("id", position)
            .putExtra("orientation", screenSize)
            .putExtra("title_window", ctx.getString(R.string.contact)),
                ActivityOptionsCompat
                    .makeSceneTransitionAnimation(
                        ctx as AppCompatActivity,
                        Pair.create(itemImage, ctx.getString(R.string.animation_scrolling_activity_img))
                ).toBundle())
        }
        views.put(position, v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, objects: Any) {
        container.removeView(objects as View)
        views.remove(position)
    }

    /**
     * Each page's key object is its own view, as returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, objects: Any): Boolean {
        return view === objects
    }

    override fun getPageWidth(position: Int): Float {
        return 1f
    }

    override fun onClick(v: View?) {

    }

    companion object PagerCompanion {
        const val MIN_CLICK_INTERVAL = 300

        const val IS_PORTRAIT = 1
        const val IS_LANDSCAPE = 2
        const val IS_SQUARED = 0
    }
}
