/*
 * Shows one entry of a section list as a web page screen. newInstance stores the list and the
 * chosen index; onCreateView then picks that entry, shrinks the activity's collapsing toolbar to a
 * fixed bar, and either loads the entry or reopens a saved page URL in the shared
 * WebViewEndpoint.webView. Pull-to-refresh reloads the WebView's current URL. onResume and onPause
 * add and remove a scroll listener that allows the gesture only at the top of the page.
 * onSaveInstanceState writes the page URL under "webview", and the next onCreateView reads it to
 * choose between reloading and restoring; onDestroyView drops the static WebView reference and
 * cancels the pending request.
 */
package com.melvonor.melvonor.endpoint.callwebview;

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
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

import retrofit2.Call;

public class CallWebViewFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Set only through setSections, not through the arguments Bundle, so a fragment the framework
     * creates without newInstance starts with null here, and onCreate swaps in an empty list.
     */
    private ArrayList<Endpoint<?>> sections;
    /**
     * The entry chosen by section_number; it stays null when the index lookup fails, and
     * onCreateOptionsMenu then hides the search action.
     */
    private Endpoint section;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * The request returned by the section's load, kept so onDestroyView can cancel it if it is
     * still running.
     */
    private Call call;

    /**
     * The index goes into the arguments Bundle so it survives recreation, while the list itself is
     * held only in the field.
     */
    public static CallWebViewFragment newInstance(ArrayList<Endpoint<?>> sections, int sectionNumber) {
        CallWebViewFragment fragment = new CallWebViewFragment();
        fragment.setSections(sections);
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // The shared WebView is let go with the view that holds it, so it no longer keeps this screen.
        if (WebViewEndpoint.webView == rootView.findViewById(R.id.webview)) {
            WebViewEndpoint.webView = null;
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeAllViews();
        }
        // Only a call that has been executed and not yet canceled is canceled; a null call means
        // no load was started.
        if (call != null) {
            if (call.isExecuted() && !call.isCanceled()) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is enabled only while the shared WebView is at scroll position 0, so the
        // gesture does not fight the page's own scrolling. The listener is stored before being
        // registered because onPause removes it by the same reference; the one the load
        // registered is replaced, not doubled.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            (swipeRefreshLayout.getViewTreeObserver())
                    .addOnScrollChangedListener(
                            scrollListener = () -> {
                                if (WebViewEndpoint.webView != null) {
                                    if (WebViewEndpoint.webView.getScrollY() == 0)
                                        swipeRefreshLayout.setEnabled(true);
                                    else
                                        swipeRefreshLayout.setEnabled(false);
                                } else {
                                    swipeRefreshLayout.setEnabled(false);
                                }
                            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("Webview", "onSaveInstanceState");
        // onCreateView and the refresh listener read back the URL saved under "webview"; with no
        // WebView nothing is stored, so a restore takes the fresh-load branch.
        if (WebViewEndpoint.webView != null) {
            WebViewEndpoint.webView.saveState(outState);
            outState.putString("webview", WebViewEndpoint.webView.getUrl());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if (swipeRefreshLayout != null) {
            // Paired with onResume, so the stored listener is attached only while the fragment is
            // in front.
            swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onPause();
    }

    public void setSections(ArrayList<Endpoint<?>> sections) {
        this.sections = sections;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_callwebview, container, false);
        // The application object is cast to Config, so the app's Application class must be Config,
        // or this line throws ClassCastException.
        final Config config = (Config) rootView.getContext().getApplicationContext();
        int sectionNumber = getArguments().getInt("section_number", 0);

        // Close keyboard
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // An index outside the list, including any index into the empty list from onCreate,
        // returns the bare layout with no refresh setup, toolbar change or load;
        // swipeRefreshLayout then stays null, which is why onResume, onPause and onDestroyView
        // check it.
        try {
            section = sections.get(sectionNumber);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return rootView;
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh_webview);
        CollapsingToolbarLayout collapsingToolbarLayout = getActivity().findViewById(R.id.collapsing_toolbar_layout);

        // Posting delays the setup until the layout is attached; the spinner is turned on at once
        // so it shows during the first page load, and the colors are set only if the fragment
        // still has a context by then.
        swipeRefreshLayout.post(() -> {
            if (getContext() != null) {
                swipeRefreshLayout.setColorSchemeResources(
                        DimensionUtils.getThemeColor(getContext(), R.attr.colorPrimary),
                        DimensionUtils.getThemeColor(getContext(), R.attr.colorAccent));
            }
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (WebViewEndpoint.webView != null) {
                    if (WebViewEndpoint.webView.getUrl() != null) {
                        // An empty current URL falls back to the URL saved in the instance state,
                        // if any. A null URL makes the refresh do nothing.
                        if (WebViewEndpoint.webView.getUrl().isEmpty()) {
                            ((WebViewEndpoint) section).renderUrl(rootView, savedInstanceState != null ? savedInstanceState.getString("webview") : null);
                        } else {
                            ((WebViewEndpoint) section).renderUrl(rootView, WebViewEndpoint.webView.getUrl());
                        }
                    }
                }
            });
        });

        AppBarLayout.LayoutParams collapsingToolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // Clearing the scroll flags stops the collapsing toolbar from collapsing or expanding with
        // the scrolled content.
        collapsingToolbarLayoutParams.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(collapsingToolbarLayoutParams);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_wrapper);

        TypedValue tv = new TypedValue();
        int[] attribute = new int[]{android.R.attr.actionBarSize};
        // Reads the theme's actionBarSize in pixels; if it is missing, -1 is used, and layout
        // params treat -1 as MATCH_PARENT for the height set below.
        TypedArray array = getContext().obtainStyledAttributes(tv.data, attribute);
        int actionBarSize = array.getDimensionPixelSize(0, -1);
        array.recycle();

        collapsingToolbarLayout.getLayoutParams().height = actionBarSize;

        toolbar.setVisibility(View.GONE);

        // With no saved state, refresh first shows what the section already has, then load starts
        // the network request and its Call is kept so it can be canceled.
        if (savedInstanceState == null) {
            section.refresh(rootView);
            call = section.load(rootView, config, this, call);
        } else {
            // A saved state with no URL loads a new WebViewEndpoint in place of the chosen entry;
            // one with a URL reopens that page, which requires the chosen entry to be a
            // WebViewEndpoint or the cast throws ClassCastException.
            if (savedInstanceState.getString("webview") == null) {
                section = new WebViewEndpoint();
                section.refresh(rootView);
                call = section.load(rootView, config, this, call);
            } else {
                ((WebViewEndpoint) section).renderUrl(rootView, savedInstanceState.getString("webview"));
            }
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMenuVisibility(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Logged-in users get the private menu and others the public one; both must contain
        // action_search, because its item is used without a null check below.
        if (new LogoutHandler().isLoggedIn(getContext())) {
            inflater.inflate(R.menu.menu_private, menu);
        } else {
            inflater.inflate(R.menu.menu_public, menu);
        }
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        if (section != null) {
            if (!section.isSearchable()) {
                myActionMenuItem.setVisible(false);
            }
        } else {
            myActionMenuItem.setVisible(false);
        }
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setSaveEnabled(true);
    }

    /**
     * Lets the code that registers a scroll listener hand it in, so onResume and onPause remove
     * that same instance.
     */
    public void setScrollListener(ViewTreeObserver.OnScrollChangedListener st) {
        this.scrollListener = st;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
