/*
 * Drives a SwipeRefreshLayout's spinner from WebView page events, turning it on when a page starts
 * loading and off when it finishes. Both changes are posted to the layout's message queue instead
 * of being applied directly, so they run on the UI thread in the order the events arrived. The
 * WebView handles link navigation in its default way, and pageLoadState only records whether a
 * page has started or a link has been followed.
 */
package com.melvonor.melvonor.endpoint.callwebview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shows the refresh indicator while a page is loading.
 */
public class RefreshWebViewClient extends WebViewClient {

    private SwipeRefreshLayout refreshLayout;
    private int pageLoadState = 0; // 0 = initial, 1 = a page has started loading, 2 = a link was followed

    public RefreshWebViewClient(SwipeRefreshLayout swipeRefreshLayout, AppCompatTextView redirectView) {
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        refreshLayout.post(() -> refreshLayout.setRefreshing(false));
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first start moves the state from 0 to 1, so after a followed link it stays at
        // 2.
        if (pageLoadState == 0) {
            pageLoadState = 1;
        }
        refreshLayout.post(() -> refreshLayout.setRefreshing(true));
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        pageLoadState = 2;
        return super.shouldOverrideUrlLoading(view, request);
    }

}
