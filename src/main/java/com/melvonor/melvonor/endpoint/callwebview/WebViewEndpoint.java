/*
 * Shows a web page in a WebView. load takes the activity title as the page title, builds a
 * Retrofit client for the base URL resolved from that title, and gets the call for it from
 * ActionCallFactory. The reply carries a CallWebViewResponse, which renderResponse loads into the
 * WebView with its headers; when offline, or when the url is empty, it shows a message instead.
 * renderUrl does the same for a bare url. pageTitle drives the client, the base URL, the call and
 * the error text, so load must run before the callbacks or render methods need it.
 */
package com.melvonor.melvonor.endpoint.callwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.ActionCallFactory;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewEndpoint implements Endpoint<WebViewEndpoint> {

  public static final Integer titleResId = R.string.name_web;
  /**
   * Filled by Gson from "response" and may be null; callers read it through getResponse, which
   * never returns null.
   */
  @Expose
  @SerializedName("response")
  public CallWebViewResponse response;
  @Expose
  @SerializedName("state")
  public String state;
  @Expose
  @SerializedName("timestamp")
  public String timestamp;
  /**
   * Static and shared by all instances. Each load, render and callback overwrites it with the
   * WebView of its own view, and the scroll listener reads whichever was set last. The
   * CallWebViewFragment whose view holds it clears it when that view is destroyed.
   */
  public static WebView webView;
  /**
   * Gson skips this field because it is transient. It stays null until load sets it from the
   * activity title.
   */
  private transient String pageTitle;

  /**
   * If this state is non-null, the result depends on state alone; for example, two states of "a"
   * with different timestamps are equal. If both states are null, timestamp decides, and response
   * decides only when both timestamps are also null. A null state against a non-null one is never
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    boolean result;
    if (this == o) {
      result = true;
    } else if (o != null) {
      if (WebViewEndpoint.class == o.getClass()) {
        WebViewEndpoint that = (WebViewEndpoint) o;
        if (this.state != null) {
          result = this.state.equals(that.state);
        } else {
          result = false;
          if (that.state == null) {
            if (this.timestamp != null) {
              result = this.timestamp.equals(that.timestamp);
            } else if (that.timestamp == null) {
              result = this.response != null ? this.response.equals(that.response) : that.response == null;
            }
          }
        }

        return result;
      }
    }

    return false;
  }

  /** Hashes what decides equality: the state, else the timestamp, else the response. */
  @Override
  public int hashCode() {
    return state != null ? state.hashCode() : timestamp != null ? timestamp.hashCode() : java.util.Objects.hashCode(response);
  }

  @Override
  public String toString() {
    return "WebViewEndpoint{" + "title='" + this.state + '\'' + ", uuid='" + this.timestamp + '\'' + ", response='" +
        this.response + '\'' + '}';
  }

  @Override
  public String getTitle(Context context) {
      return context.getString(titleResId);
  }

  /**
   * The views are looked up on the calling thread, and the changes then run on the UI thread.
   * Nothing happens if the swipe layout is missing from the view. Connectivity is checked first,
   * so an offline device shows the no-internet text even when a url is present.
   */
  private void renderResponse(View view, CallWebViewResponse response) {
    SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh_webview);
    AppCompatTextView message = view.findViewById(R.id.webview_message);
    webView = view.findViewById(R.id.webview);
    ((Activity)view.getContext()).runOnUiThread(() -> {
      Context ctx = view.getContext();
      if (mSwipeRefreshLayout != null) {
        if (!NetworkUtils.isConnected(ctx)) {
          mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          message.setText(view.getContext().getString(R.string.no_internet));
        } else if (response.getUrl().isEmpty()) {
          mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          message.setText(new NavigationActions().getLoadErrorMessage(view.getContext(), pageTitle));
        } else {
          message.setVisibility(View.GONE);
          webView.setVisibility(View.VISIBLE);
          // The settings are applied before loadUrl on every render, so the first page already
          // loads with JavaScript and DOM storage turned on.
          webView.getSettings().setDomStorageEnabled(true);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.setVerticalScrollBarEnabled(true);
          webView.setHorizontalScrollBarEnabled(true);
          webView.setWebViewClient(new RefreshWebViewClient(mSwipeRefreshLayout, message));
          // getHeaders supplies an empty map when the response has no headers, so loadUrl always
          // receives a map.
          webView.loadUrl(response.getUrl(), response.getHeaders());
        }
      }
    });
  }


  /**
   * Binds the callback to view v, so every outcome renders into that view. A successful reply is
   * rendered; an HTTP error or a transport failure hides the WebView and shows either the
   * no-internet text or the load error. One NavigationActions instance serves both error paths.
   */
  public Callback<WebViewEndpoint> responseCallback(final View v) {
    return new Callback<WebViewEndpoint>() {
      private final NavigationActions navigationActions = new NavigationActions();
      @Override
      public void onResponse(@NonNull Call<WebViewEndpoint> call, @NonNull Response<WebViewEndpoint> response) {
        if (response.isSuccessful()) {
          // getResponse substitutes an empty CallWebViewResponse when the body lacks "response";
          // renderResponse then shows the load error because that url is "".
          renderResponse(v, response.body().getResponse());
        } else {
          SwipeRefreshLayout mSwipeRefreshLayout = v.findViewById(R.id.swipe_to_refresh_webview);
          AppCompatTextView message = v.findViewById(R.id.webview_message);
          webView = v.findViewById(R.id.webview);
          mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          if (!NetworkUtils.isConnected(v.getContext())) {
            message.setText(v.getContext().getString(R.string.no_internet));
          } else {
            message.setText(navigationActions.getLoadErrorMessage(v.getContext(), pageTitle));
          }
        }
      }

      @Override
      public void onFailure(@NonNull Call<WebViewEndpoint> call, Throwable t) {
        SwipeRefreshLayout mSwipeRefreshLayout = v.findViewById(R.id.swipe_to_refresh_webview);
        AppCompatTextView message = v.findViewById(R.id.webview_message);
        webView = v.findViewById(R.id.webview);
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
        if (webView != null && message != null) {
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          if (!NetworkUtils.isConnected(v.getContext())) {
            message.setText(v.getContext().getString(R.string.no_internet));
          } else {
            message.setText(navigationActions.getLoadErrorMessage(v.getContext(), pageTitle));
          }
        }
      }
    };
  }

  /**
   * A missing response yields an empty object whose getUrl is "" and getHeaders is an empty map.
   */
  public CallWebViewResponse getResponse() {
    return this.response == null ? new CallWebViewResponse() : this.response;
  }

  @Override
  public String getSectionTitle(Context context, int positionInGroup) {
    return context.getString(titleResId);
  }

  @Override
  public String getAnalyticsName(Context context) {
    return null;
  }

  @Override
  public Boolean isSearchable() {
    return false;
  }

  /**
   * Keyed by pageTitle, so load must have set it first. A null result means there is no request
   * for this page, and load handles that case.
   */
  public Call<WebViewEndpoint> buildCall(Context context, EndpointInterface endpoint) {
    return ActionCallFactory.getActionCall(context, endpoint, pageTitle);
  }

  @Override
  public Call load(View view, Config config, Fragment fragment, Call call) {
    // Read first because the client, the base URL, the call and the error texts below all depend
    // on it. If the title is null, String.valueOf gives the text "null".
    pageTitle = String.valueOf(fragment.getActivity().getTitle());
    SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh_webview);
    webView = view.findViewById(R.id.webview);
    // Swipe-to-refresh is enabled only while the WebView is at scrollY 0 and is disabled at any
    // other offset; with no WebView it stays disabled.
    ViewTreeObserver.OnScrollChangedListener scrollChangedListener =  () -> {
      if (webView != null) {
        boolean isAtTop = (webView.getScrollY() == 0);
        if (isAtTop) {
          swipeRefreshLayout.setEnabled(true);
        } else {
          swipeRefreshLayout.setEnabled(false);
        }
      } else {
        swipeRefreshLayout.setEnabled(false);
      }
    };
    swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    // The fragment must be a CallWebViewFragment, or the cast throws ClassCastException. It is
    // handed the same listener that was registered on the layout's tree observer.
    final CallWebViewFragment callWebViewFragment = (CallWebViewFragment) fragment;
    callWebViewFragment.setScrollListener(scrollChangedListener);
    OkHttpClient client = NetworkUtils.createClient(view.getContext().getApplicationContext(), pageTitle);
    // Retrofit's builder rejects a base URL that does not end in "/", so the value resolved for
    // the title must end that way.
    String baseUrl = new AppConfigHandler().resolveKey(pageTitle);
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build();
    EndpointInterface endpoint = retrofit.create(EndpointInterface.class);
    call = buildCall(view.getContext().getApplicationContext(), endpoint);
    // No call exists for this page title: the page name is shown instead of a request.
    if (call == null) {
      renderResponse(view, getResponse());
      // Returns null rather than the call passed in, so the caller gets no request back.
      return null;
    }
    // The callback is bound to this view, so the reply renders here.
    call.enqueue(responseCallback(view));
    return call;
  }

  /**
   * Follows the same steps as renderResponse, but for a plain url with no extra headers. Only a
   * null url shows the load error; an empty string is passed to loadUrl.
   */
  void renderUrl(View view, String url) {
    SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh_webview);
    webView = view.findViewById(R.id.webview);
    AppCompatTextView message = view.findViewById(R.id.webview_message);
    ((Activity)view.getContext()).runOnUiThread(() -> {
      if (mSwipeRefreshLayout != null) {
        if (!NetworkUtils.isConnected(view.getContext())) {
          mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          message.setText(view.getContext().getString(R.string.no_internet));
        } else if (url == null) {
          mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
          webView.setVisibility(View.GONE);
          message.setVisibility(View.VISIBLE);
          message.setText(new NavigationActions().getLoadErrorMessage(view.getContext(), pageTitle));
        } else {
          message.setVisibility(View.GONE);
          webView.setVisibility(View.VISIBLE);
          webView.getSettings().setDomStorageEnabled(true);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.setVerticalScrollBarEnabled(true);
          webView.setHorizontalScrollBarEnabled(true);
          webView.setWebViewClient(new RefreshWebViewClient(mSwipeRefreshLayout, message));
          webView.loadUrl(url);
        }
      }
    });
  }

  /**
   * Left empty, so refresh(View) has no effect for this endpoint.
   */
  @Override
  public void refresh(View v) {
  }

  @Override
  public void onDataChanged(Object data, Context context) {
    EndpointHelper.onDataChanged(this, data, context);
  }

  @Override
  public void filter(String query) {
    EndpointHelper.filter(this, query);
  }
}
