/*
 * Shows one section as a web page in a WebView inside a SwipeRefreshLayout. newInstance stores the
 * section list and index; onCreateView picks the endpoint, hides the toolbar and sets the
 * collapsing bar to the action bar height, then wires pull-to-refresh. It loads either the URL
 * saved in the instance state or the one WebViewEndpoints gives for the activity title. loadUrl
 * shows the page when connected, or an offline message in its place. The scroll listener is added
 * when the view is created or the fragment resumes and removed on pause, and the search item is
 * hidden unless the endpoint is searchable.
 */
package com.melvonor.melvonor.endpoint.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.WebViewEndpoints;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

/**
 * Hosts one web section. refreshLayout and webView are static so the static loadUrl can reach
 * them. The instance whose view was created last owns them, and clears them when that view is
 * destroyed.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment implements SearchView.OnQueryTextListener {
    private static SwipeRefreshLayout refreshLayout;

    /**
     * Kept so onDestroyView can tell whether the static refreshLayout still belongs to this view.
     */
    private View rootView;
    public static WebView webView;
    /**
     * Stays null when the section index is out of range; onCreateOptionsMenu then hides search.
     */
    private Endpoint endpoint;
    private ArrayList<Endpoint<?>> sections;
    /**
     * The listener currently registered, held so onPause and onResume remove the same instance
     * they added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Only the section number goes into the arguments bundle; the list lives in a field, so a
     * fragment rebuilt by the framework gets the empty list from onCreate, and onCreateView
     * returns the bare view.
     */
    public static WebViewFragment newInstance(ArrayList<Endpoint<?>> sections, int sectionNumber) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setSections(sections);

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onDestroyView(){
        if(refreshLayout!=null) {
            refreshLayout.removeAllViews();
        }
        // Compares by identity: the static fields are cleared only if they still point at this
        // view's layout, so a newer fragment's views stay reachable.
        if (refreshLayout == rootView.findViewById(R.id.swipe_to_refresh_webview)) {
            refreshLayout = null;
            webView = null;
        }
         super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adjust-resize makes the window shrink for the soft keyboard, so inputs in the page stay
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Keeps a list already set by newInstance and only supplies an empty one when none was
        // given.
        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(refreshLayout!=null) {
            // Pull-to-refresh is enabled only while the page is scrolled to the top, so a downward
            // swipe inside the page scrolls instead of reloading. The listener registered with the
            // view is replaced, not doubled.
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(
                    scrollListener = () -> refreshLayout.setEnabled(webView != null && webView.getScrollY() == 0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("webview", "onSaveInstanceState");
        if(webView != null) {
            // saveState stores the WebView's back and forward history; the current URL is also
            // kept under "webview" for onCreateView to reload.
            webView.saveState(outState);
            outState.putString("webview", webView.getUrl());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause(){
        if(refreshLayout!=null) {
            // Removed while paused so the listener does not keep toggling the layout; onResume
            // registers it again.
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onPause();
    }

    public void setSections(ArrayList<Endpoint<?>> sections) {
        this.sections = sections;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        CollapsingToolbarLayout collapsingLayout = getActivity().findViewById(R.id.collapsing_toolbar_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        // Zero scroll flags keep the collapsing toolbar from scrolling away with the page.
        params.setScrollFlags(0);
        collapsingLayout.setLayoutParams(params);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_wrapper);
        TypedValue tv = new TypedValue();
        int[] abSzAttr = new int[] { android.R.attr.actionBarSize };
        TypedArray a = getContext().obtainStyledAttributes(tv.data, abSzAttr);
        // Reads the theme's actionBarSize, with -1 as the result when it cannot be resolved, and
        // uses it as the collapsing layout's height.
        int height = a.getDimensionPixelSize(0, -1);
        a.recycle();
        collapsingLayout.getLayoutParams().height = height;
        toolbar.setVisibility(View.GONE);

        int index = getArguments().getInt("section_number", 0);

        // An out-of-range index returns the inflated view with no WebView setup, leaving the
        // static fields as they were.
        try {
            endpoint = sections.get(index);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return rootView;
        }

        // From here this fragment owns the static layout and, a few lines below, the static
        // WebView.
        refreshLayout = rootView.findViewById(R.id.swipe_to_refresh_webview);
        // Posted so it runs after layout. The spinner stays on until the page client turns it off;
        // a pull reloads the page through bindRefresh.
        refreshLayout.post(() -> {
            if (getContext() != null) {
                refreshLayout.setColorSchemeResources(DimensionUtils.getThemeColor(getContext(), R.attr.colorPrimary), DimensionUtils.getThemeColor(getContext(), R.attr.colorAccent));
            }
            refreshLayout.setRefreshing(true);
            FragmentNavigator.Companion.bindRefresh(refreshLayout, webView, savedInstanceState, rootView );
        });
        // Set after the post above is queued but before it runs, so bindRefresh receives this
        // fragment's WebView.
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // A fresh start and a saved state without a URL both register the scroll listener, prepare
        // the fragment and load the configured page; a saved URL is reloaded directly, and
        // onResume then registers the listener.
        if (savedInstanceState == null) {
            ViewTreeObserver.OnScrollChangedListener listener = () -> refreshLayout.setEnabled(webView != null && webView.getScrollY() == 0);
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(listener);
            setScrollListener(listener);
            DimensionUtils.prepareFragment(this);
            loadUrl(rootView, WebViewEndpoints.getWebViewUrl(getActivity().getTitle().toString(), getContext().getApplicationContext()));
        } else {
            String url = savedInstanceState.getString("webview");
            // Null when no WebView existed at save time or it had no current URL.
            if(url == null) {
                ViewTreeObserver.OnScrollChangedListener listener = () -> refreshLayout.setEnabled(webView != null && webView.getScrollY() == 0);
                refreshLayout.getViewTreeObserver().addOnScrollChangedListener(listener);
                setScrollListener(listener);
                DimensionUtils.prepareFragment(this);
                loadUrl(rootView, WebViewEndpoints.getWebViewUrl(getActivity().getTitle().toString(), getContext().getApplicationContext()));
            } else {
                loadUrl(rootView, url);
            }
        }

        // The endpoint's title goes on the WebView as its tag.
        webView.setTag(endpoint.getTitle(getContext()));

        new NavigationActions().checkKlabAvailability(null, webView, refreshLayout, getContext());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMenuVisibility(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogoutHandler logoutHandler = new LogoutHandler();
        // The menu depends on login state; both menus must contain action_search with a SearchView
        // as its action view, since the code below uses it without a null check.
        if(logoutHandler.isLoggedIn(getContext())) {
            inflater.inflate(R.menu.menu_private, menu);
        } else {
            inflater.inflate(R.menu.menu_public, menu);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Search is hidden when there is no endpoint or the endpoint is not searchable.
        if (this.endpoint != null) {
            if(!this.endpoint.isSearchable()) {
                searchItem.setVisible(false);
            }
        } else {
            searchItem.setVisible(false);
        }
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setSaveEnabled(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; the page itself
        // is never filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public void setScrollListener(ViewTreeObserver.OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Works on the static refreshLayout and webView, so it does nothing unless a fragment
     * currently owns them; the given view is only used for its context and the message text.
     */
    public static void loadUrl(View view, String url) {
        AppCompatTextView tv = view.findViewById(R.id.webview_message);

        ((Activity) view.getContext()).runOnUiThread(() -> {
            if(refreshLayout != null) {
                if (!NetworkUtils.isConnected(view.getContext())) {
                    // Posted rather than called, so it queues behind the setRefreshing(true) that
                    // onCreateView posted on the same layout, and the spinner ends up off when
                    // offline.
                    refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                    webView.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(view.getContext().getString(R.string.no_internet));
                } else {
                    tv.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // DOM storage, JavaScript and both scroll bars are turned on again before
                    // every load, and each load gets a new page client bound to the refresh layout
                    // and message view.
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setVerticalScrollBarEnabled(true);
                    webView.setHorizontalScrollBarEnabled(true);
                    webView.setWebViewClient(new WebViewPageClient(refreshLayout, tv));
                    webView.loadUrl(url);
                }
            }
        });
    }
}
