/*
 * Chooses the fragment to show for one endpoint in a list, picks drawer icons for endpoint
 * identifiers, and wires pull-to-refresh for web content. createFragment routes by comparing the
 * selected endpoint's localized title with string resources, and falls back to a dashboard or a
 * generic endpoint fragment. createFragmentWithData passes a payload only in the planning case and
 * otherwise defers to createFragment. Toolbar, navigation and swipe-refresh setup are made public
 * here by delegating to the RefreshableScreen defaults. The companion's refresh listener reloads
 * the web view's own page, or the "webview" argument when nothing is loaded yet.
 */
package com.melvonor.melvonor.utils.navigation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvonor.melvonor.EndpointFragment
import com.melvonor.melvonor.endpoint.Endpoint
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment
import com.melvonor.melvonor.endpoint.callwebview.CallWebViewFragment
import com.melvonor.melvonor.endpoint.contactmap.ContactMapFragment
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment
import com.melvonor.melvonor.endpoint.planning.PlanningFragment
import com.melvonor.melvonor.endpoint.web.WebViewFragment
import com.melvonor.melvonor.utils.RefreshableScreen
import com.melvonor.melvonor.utils.config.RoleEndpoints
import com.melvonor.appschov2.essec.R
import com.google.android.material.navigation.NavigationView

class FragmentNavigator : RefreshableScreen {

    companion object {
        /**
         * Any earlier refresh listener on the layout is replaced. Arguments may be null, in which
         * case the fallback URL is empty.
         */
        fun bindRefresh(layout: SwipeRefreshLayout, webview: WebView, arguments: Bundle?, view: View) {
            layout.setOnRefreshListener(WebRefreshListener(webview, view, arguments))
        }

        // Reloads the current page, or the page given in the arguments when none is loaded
        private class WebRefreshListener constructor(private val webView: WebView, private val view: View, private val bundle: Bundle?) : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val url = webView.url ?:""
                // A null url and an empty url are treated alike as "nothing loaded", so the
                // fallback comes from the "webview" argument.
                if(url.isEmpty()) {
                    val webviewUrl = bundle?.getString("webview") ?:""
                    WebViewFragment.loadUrl(view, webviewUrl)
                } else {
                    WebViewFragment.loadUrl(view, webView.url)
                }
            }
        }
    }

    public override fun setupToolbar(toolbar: Toolbar) = super.setupToolbar(toolbar)

    public override fun setupToolbarWithContext(context: Context, toolbar: Toolbar) = super.setupToolbarWithContext(context, toolbar)

    public override fun setupNavigation(menuId: Int, navigationView: NavigationView) = super.setupNavigation(menuId, navigationView)

    public override fun setupSwipeRefresh(layout: SwipeRefreshLayout?, isWebview: Boolean) = super.setupSwipeRefresh(layout, isWebview)

    fun createFragment(position: Int, itemList: ArrayList<Endpoint<*>>, context: Context): Fragment =
            when {
                itemList[position].getTitle(context) == context.getString(R.string.section_planning) -> PlanningFragment.newInstance(itemList, position)
                itemList[position].getTitle(context) == context.getString(R.string.action_contact) -> ContactMapFragment.newInstance()
                itemList[position].getTitle(context) == context.getString(R.string.name_web) -> CallWebViewFragment.newInstance(itemList, position)
                itemList[position].getTitle(context) == context.getString(R.string.title_webview_klab) || itemList[position].getTitle(context) == context.getString(R.string.title_webview_chatbot) -> WebViewFragment.newInstance(itemList, position)
                itemList[position].getTitle(context) == context.getString(R.string.action_plan) -> MelvonorMapFragment.newInstance()
                else ->
                    if (AppConfigHandler().collectEndpointValues(itemList, context) == AppConfigHandler().collectEndpointValues(RoleEndpoints(context).getMainEndpoints(), context)) {
                        DashboardFragment.newInstance(itemList, position)
                    } else {
                        EndpointFragment.newInstance(itemList, position)
                    }
            }

    fun createFragmentWithData(position: Int, itemList: ArrayList<Endpoint<*>>, context: Context, data: Any?): Fragment =
            when {
                // For planning, data must be a non-null String or the cast throws. All other
                // titles ignore data.
                itemList[position].getTitle(context) == context.getString(R.string.section_planning) -> PlanningFragment.newInstance(itemList, position, data as String)
                else -> createFragment(position, itemList, context)
            }

    fun getIconResource(context: Context?, identifier: String): Int {
        // Keys are fetched on each call and checked in order. An identifier matching none of them
        // gets the generic info icon.
        when (identifier) {
            EndpointUtils.getEventKey() -> return R.drawable.ic_event_black_24dp
            GradesKey.getKey() -> return R.drawable.ic_school_black_24dp
            AttendanceHelper.getAttendanceType() -> return R.drawable.ic_assignment_late_black_24dp
            else -> return R.drawable.ic_info_outline_black_24dp
        }
    }

    fun onFragmentAttached(fragment: Fragment, position: Int) {}
}
