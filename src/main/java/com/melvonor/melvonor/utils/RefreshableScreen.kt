/*
 * Supplies default methods that a screen gets by implementing the interface; the toolbar and
 * navigation hooks do nothing unless overridden.
 */
package com.melvonor.melvonor.utils

import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView

interface RefreshableScreen {

    fun setupSwipeRefresh(refreshLayout: SwipeRefreshLayout?, isTimetables: Boolean) {
        // Posting defers the change until the layout's message queue runs, then stops any refresh
        // spinner and enables the pull gesture; isTimetables is never read.
        refreshLayout?.post {
            refreshLayout.isRefreshing = false
            refreshLayout.isEnabled = true
        }
    }

    fun setupToolbarWithContext(context: Context, toolbar: Toolbar) { }

    fun setupToolbar(toolbar: Toolbar) { }

    fun setupNavigation(mainDrawerId: Int, navigationView: NavigationView) { }
}
