/*
 * Shows the cached notification list, marks every entry as seen and lets the user wipe it from the
 * toolbar menu. On create it applies the saved theme and language, starts analytics and cancels
 * posted notifications. It then loads the "notification_center" cache into the adapter. The
 * companion methods read the same cache entry, set isSeen and write back at most the first 30
 * entries. Clearing, like marking by id, refreshes the dashboard badge when the current fragment
 * of the current activity is a DashboardFragment.
 */
package com.melvonor.melvonor.notificationcenter

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterAdapter
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.DimensionUtils
import com.melvonor.melvonor.utils.cache.CacheStore
import com.melvonor.melvonor.utils.notification.NotificationSender
import com.melvonor.melvonor.utils.AppContextUtils
import com.melvonor.melvonor.utils.navigation.CountlyWrapper
import com.melvonor.appschov2.essec.R

import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale

import kotlin.math.min

import ly.count.android.sdk.Countly
import ly.count.android.sdk.OpenUDIDAdapter

class NotificationCenterActivity : AppCompatActivity() {

    /**
     * Stays null when the layout has no recycler view, so the delete handler checks it before
     * clearing.
     */
    private var adapter: NotificationCenterAdapter? = null

    /**
     * The language preference falls back to the device language when unset, so only the stored
     * value "default" leaves the context untouched; "fr", for example, sets Locale("fr") as
     * default and wraps the base context with it.
     */
    override fun attachBaseContext(base: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(base)
        val prefLanguage = preferences.getString("language", Locale.getDefault().language)
        val changeLanguage = prefLanguage != "default"
        var baseWithLanguage = base
        if (changeLanguage) {
            // The non-null assertion holds because getString is given a non-null fallback.
            val newLocale = Locale(preferences.getString("language", Locale.getDefault().language)!!)
            Locale.setDefault(newLocale)
            baseWithLanguage = AppContextUtils.wrapWithLocale(base, newLocale)
        }
        super.attachBaseContext(baseWithLanguage)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The theme from preferences is applied before super.onCreate so it is in place before any
     * view is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val config = applicationContext as Config
        config.applyPreferencesTheme(this)
        super.onCreate(savedInstanceState)

        val appKey = CountlyWrapper().getCountlyAppKey(applicationContext)
        try {
            // Countly is started with the OpenUDID when it is non-empty and with the device id
            // from AppContextUtils otherwise.
            if (OpenUDIDAdapter.getOpenUDID() != null && OpenUDIDAdapter.getOpenUDID().isNotEmpty()) {
                Countly.sharedInstance().init(this, "https://dashboards.analytics.example", appKey, OpenUDIDAdapter.getOpenUDID())
            } else {
                Countly.sharedInstance().init(this, "https://dashboards.analytics.example", appKey, AppContextUtils(this).deviceId)
            }
            // Reached only when init did not throw; an IllegalStateException skips it and is just
            // printed.
            config.withName(appKey)
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
        }
        Countly.sharedInstance().setLoggingEnabled(true)
        setContentView(R.layout.activity_notification_center)
        // ToolBar
        val toolbar = findViewById<Toolbar>(R.id.action_bar)!!
        toolbar.elevation = 12f
        setSupportActionBar(toolbar)

        // From API 24 the arrow is built as a VectorDrawableCompat from the application resources
        // and theme; below that ContextCompat loads it. Either way it is tinted white before it
        // becomes the up indicator.
        val backArrow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            VectorDrawableCompat.create(applicationContext.resources, R.drawable.ic_arrow_back_black_24dp, applicationContext.theme)
        } else {
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp)
        }
        if (backArrow != null) {
            backArrow.setTint(ContextCompat.getColor(applicationContext, android.R.color.white))
            supportActionBar?.setHomeAsUpIndicator(backArrow)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        var cachedNotifications: ArrayList<NotificationCenterModel>? = null

        // The anonymous TypeToken subclass keeps the generic element type, so the cache read can
        // rebuild the list of NotificationCenterModel.
        val arrayType: Type = object : TypeToken<ArrayList<NotificationCenterModel>>() {}.type
        try {
            cachedNotifications = CacheStore(applicationContext, "notification_center", true)
                    .read("notification_center", arrayType) as ArrayList<NotificationCenterModel>?
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A missing cache or a failed read gives an empty list, so the adapter always gets a list.
        if (cachedNotifications == null) {
            cachedNotifications = ArrayList()
        }

        // Posted notifications are cancelled and the stored ones marked seen as soon as the center
        // opens.
        NotificationSender(applicationContext).cancelAll()

        markAllSeen(applicationContext)

        val adapterNotification = findViewById<RecyclerView?>(R.id.recycler_notification)
        if (adapterNotification != null) {
            adapterNotification.layoutManager = LinearLayoutManager(applicationContext)
            // The list handed to the adapter was read before markAllSeen ran.
            adapter = NotificationCenterAdapter(this, cachedNotifications)
            adapterNotification.adapter = adapter
        }

        val swipeLayout: SwipeRefreshLayout? = findViewById(R.id.swipe_to_refresh_notification)
        // Pull-to-refresh is turned off here.
        swipeLayout?.isEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_notificationcenter, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deletion only happens after the dialog's positive button: the cache entry is cleared,
        // the adapter emptied and the dashboard badge refreshed; cancel just dismisses.
        if (item.itemId == R.id.action_delete) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.dialog_delete_content)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        CacheStore.clear(applicationContext, "notification_center")
                        if (adapter != null) {
                            adapter?.clearNotifications()
                            adapter?.notifyDataSetChanged()
                        }
                        ((applicationContext as Config).currentActivity?.let { activity ->
                            DimensionUtils.getCurrentFragment(activity)
                        } as? DashboardFragment)?.refreshBadge()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
        }

        // The parent handler runs for every item, including delete, so up navigation still works.
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Countly calls can throw IllegalStateException; it is printed and the view is recorded
        // only when CountlyWrapper reports analytics available.
        try {
            Countly.sharedInstance().onStart(this)
            if (CountlyWrapper().isCountlyAvailable(applicationContext)) {
                Countly.sharedInstance().recordView(getString(R.string.countly_dashboard_notification))
            }
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
        }
    }

    override fun onStop() {
        try {
            Countly.sharedInstance().onStop()
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
        }
        super.onStop()
    }

    companion object {

        /**
         * The range 0..23 is inclusive, so 24 of the name's 26 characters are kept.
         */
        private val TAG = "NotificationCenterActivity".substring(0..23)

        /**
         * Marks the cached entry whose hashCode equals notificationId as seen and writes the list
         * back only if some entry changed. Any entry that is already seen is left as is, so a
         * repeated call writes nothing.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun markSeenById(context: Context, notificationId: Int) {
            var cachedNotifications: ArrayList<NotificationCenterModel>? = null
            val arrayType: Type = object : TypeToken<List<NotificationCenterModel>>() {}.type
            try {
                cachedNotifications = CacheStore(context, "notification_center", true)
                        .read("notification_center", arrayType) as ArrayList<NotificationCenterModel>?
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (cachedNotifications == null) {
                cachedNotifications = ArrayList()
            }

            var modified = false
            cachedNotifications.forEach {
                // Entries are matched by hashCode, so every entry with that hash is marked; an
                // isSeen of null counts as unseen.
                if (it.hashCode() == notificationId && it.isSeen != true) {
                    it.isSeen = true
                    modified = true
                }
            }

            // Persist at most 30 notifications
            if (modified) {
                // Only the first 30 entries are written, so with 45 cached entries the last 15 are
                // dropped on this write.
                try {
                    CacheStore(context, "notification_center", true).write("notification_center",
                            cachedNotifications.subList(0, min(cachedNotifications.size, 30)),
                            object : TypeToken<ArrayList<NotificationCenterModel>>() {}.type,
                            true)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // The badge refresh runs whether or not anything was modified, and only when a current
            // activity exists.
            if (context.applicationContext != null && (context.applicationContext as Config).currentActivity != null) {
                ((context.applicationContext as Config)
                        .currentActivity.let { activity ->
                    DimensionUtils.getCurrentFragment(activity)
                } as? DashboardFragment)?.refreshBadge()
            }
        }

        /**
         * Sets isSeen on every cached entry and rewrites the cache once, capped at 30 entries like
         * markSeenById; unlike it, this does not refresh the dashboard badge.
         */
        @Suppress("UNCHECKED_CAST")
        fun markAllSeen(context: Context) {
            var cachedNotifications: ArrayList<NotificationCenterModel>? = null
            val arrayType: Type = object : TypeToken<ArrayList<NotificationCenterModel>>() {}.type
            try {
                cachedNotifications = CacheStore(context, "notification_center", true)
                        .read("notification_center", arrayType) as ArrayList<NotificationCenterModel>?
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (cachedNotifications == null) {
                cachedNotifications = ArrayList()
            }

            var modified = false
            cachedNotifications.forEach {
                if (it.isSeen != true) {
                    it.isSeen = true
                    modified = true
                }
            }

            // With an empty or all-seen cache nothing is written, so the cache is left unchanged.
            if (modified) {
                try {
                    CacheStore(context, "notification_center", true).write("notification_center",
                            cachedNotifications.subList(0, min(cachedNotifications.size, 30)),
                            object : TypeToken<ArrayList<NotificationCenterModel>>() {}.type,
                            true)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
