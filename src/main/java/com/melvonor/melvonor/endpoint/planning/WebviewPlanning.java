/*
 * Full-screen WebView for a URL handed over in the intent. onCreate reads the header map, URL and
 * title resource id, clears all stored cookies, stores each header value as a cookie for the URL
 * and its host, and then calls loadUrl. Offline, loadUrl shows a no-internet message; otherwise it
 * enables JavaScript and DOM storage and loads the page with a RefreshWebViewClient.
 * Swipe-to-refresh reloads the page shown now and is enabled only while scrolled to the top. The
 * back key walks the page history before closing.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.callwebview.RefreshWebViewClient;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.appschov2.essec.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * <p>The type Webview activity.</p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewPlanning extends AppCompatActivity {

	private WebView webView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Set only when the MAP extra is present; the title extra is read only in that case too.
	 */
	private String url;

	private void loadUrl(final String url){
		AppCompatTextView webviewMessage = findViewById(R.id.webview_message);

		runOnUiThread(() -> {
			// Nothing happens while swipeRefresh is unset, so onCreate assigns it before any
			// loadUrl call.
			if(swipeRefresh != null) {
				if(!NetworkUtils.isConnected(getApplicationContext())) {
					// Posted so that stopping the spinner runs after the post from onCreate that
					// turned it on.
					swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
					webView.setVisibility(View.GONE);
					webviewMessage.setVisibility(View.VISIBLE);
					webviewMessage.setText(getApplicationContext().getString(R.string
						.no_internet));
				}else {
					webviewMessage.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					webView.getSettings().setDomStorageEnabled(true);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setVerticalScrollBarEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					webView.setWebViewClient(new RefreshWebViewClient(swipeRefresh,webviewMessage));
					webView.loadUrl(url);
				}
			}
		});

	}

	@Override
	public void finish() {
		// Removes all views from the decor before finishing, which detaches the WebView from the
		// window.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		Map<String, String> headers = null;

		if(getIntent().hasExtra("MAP")) {
			headers = (Map<String, String>) getIntent().getSerializableExtra("MAP");
			url = getIntent().getStringExtra("URL");
			setTitle(getIntent().getIntExtra("TITLE",R.string.app_name));
		}

		setContentView(R.layout.activity_webview_planning);

		swipeRefresh = findViewById(R.id.swipe_to_refresh_webview);
		// Posted to run once the view is attached. It also starts the spinner, which the offline
		// branch of loadUrl posts off again.
		swipeRefresh.post(() -> {

			if (getApplicationContext() != null) {
				swipeRefresh.setColorSchemeResources(
					DimensionUtils.getThemeColor(this,R.attr.colorPrimary),
					DimensionUtils.getThemeColor(this,R.attr.colorAccent)
				);
			}

			swipeRefresh.setRefreshing(true);
		});
		// Refresh reloads webView.getUrl(), the page shown now, not the original URL. webView is
		// assigned below, before any swipe can reach this listener.
		swipeRefresh.setOnRefreshListener(()-> loadUrl(webView.getUrl()));

		webView = findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		cookieManager.removeAllCookies(null);

		if (headers != null) {
			try{
				// Each value is set twice: for the full URL with a Domain attribute, as in "k=v;
				// Domain=host", and for the bare host without one. The host is parsed from url
				// inside the loop, so a malformed url ends it at the first header.
				for(String header: headers.keySet()){
					String domain = new URL(url).getHost();
					String cookie = headers.get(header) + "; Domain=" + domain;
					cookieManager.setCookie(url,cookie);
					Log.d("CookieUrl",domain + " ");
					cookieManager.setCookie(domain, headers.get(header));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		// The scroll listener enables swipe-to-refresh only at scroll offset 0, so dragging down
		// inside a scrolled page scrolls it instead of refreshing.
		if (savedInstanceState == null) {
			swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(
				() -> swipeRefresh.setEnabled(
					webView != null && webView.getScrollY() == 0));

			loadUrl(url);
		}else{
			if(savedInstanceState.getString("webview") == null) {
				swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(
					() -> swipeRefresh.setEnabled(
						webView != null && webView.getScrollY() == 0));

				loadUrl(url);
			}else{
				// A saved webview string is loaded directly, and this branch adds no scroll
				// listener.
				loadUrl(savedInstanceState.getString("webview"));
			}
		}
	}

	@Override
	public View onCreateView(String s, Context context, AttributeSet attrs) {
		return super.onCreateView(s, context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. On the first page super handles it and the
		// activity closes.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
			&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
