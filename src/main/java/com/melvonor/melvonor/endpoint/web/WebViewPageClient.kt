/*
 * Drives a WebView's loading indicator and navigation: page start and finish turn the
 * swipe-refresh spinner on and off, every URL navigation goes through NavigationActions.openUrl,
 * and an SSL error opens the current page in a Custom Tab before the default handling runs.
 */
package com.melvonor.melvonor.endpoint.web

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatTextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvonor.melvonor.utils.DimensionUtils
import com.melvonor.melvonor.utils.navigation.NavigationActions
import com.melvonor.appschov2.essec.R

class WebViewPageClient(private val refreshLayout: SwipeRefreshLayout, view: AppCompatTextView) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        // The change is posted to the layout's message queue instead of being set inside the
        // WebView callback; onPageStarted turns the spinner on the same way.
        refreshLayout.post { refreshLayout.isRefreshing = false }
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        refreshLayout.post { refreshLayout.isRefreshing = true }
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) =
        super.onReceivedHttpError(view, request, errorResponse)

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The Custom Tab uses the theme's primary and accent colors and opens view.url, the page
        // currently shown, not the failing resource.
        CustomTabsIntent.Builder().apply {
            setToolbarColor(ContextCompat.getColor(view.context, DimensionUtils.getThemeColor(view.context, R.attr.colorPrimary)))
            setSecondaryToolbarColor(ContextCompat.getColor(view.context, DimensionUtils.getThemeColor(view.context, R.attr.colorAccent)))
            setStartAnimations(view.context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            setExitAnimations(view.context, R.anim.slide_in_right, R.anim.slide_out_left)
            addDefaultShareMenuItem()
            setShowTitle(true)
            enableUrlBarHiding()
        }.build().launchUrl(view.context, Uri.parse(view.url.toString()))
        // The base class cancels the load, so the WebView does not go on over the failed
        // connection.
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * A true result from NavigationActions.openUrl stops the WebView from loading the URL itself,
     * and false lets it load normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(view, url)

    private fun handleUrl(view: WebView, url: String): Boolean = NavigationActions.openUrl(url, view)

    /**
     * On API 24 and later the WebView calls this overload, which reduces the request to its URL
     * string and shares handleUrl.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = handleUrl(view, request.url.toString())
}
