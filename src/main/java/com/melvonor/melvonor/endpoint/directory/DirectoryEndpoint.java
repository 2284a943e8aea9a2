/*
 * Shows the bookmarked directory entries stored on the device, and also serves as the Gson body of
 * a directory search, whose list is read through getResponse. load reads the "bookmarks" cache and
 * creates the BookmarkAdapter on its first run. It then hands the list to updateList, which swaps
 * the adapter contents on the UI thread only when they differ. onDataChanged reloads the adapter's
 * bookmarks later and does nothing until load has run. load sends no request and returns the given
 * call unchanged, and refresh does nothing.
 */
package com.melvonor.melvonor.endpoint.directory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.directory.adapter.BookmarkAdapter;
import com.melvonor.melvonor.endpoint.directory.adapter.DirectoryResponse;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.QuickAccessStrings;
import com.melvonor.appschov2.essec.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Directory tab backed by locally stored bookmarks; load makes no network request. This is also
 * the body type of the search in SearchDirectoryActivity.
 */
public class DirectoryEndpoint implements Endpoint<DirectoryEndpoint> {

    /**
     * Entries of a directory search result; the field is null when the JSON lacks the key, a case
     * getResponse covers.
     */
    @SerializedName("response")
    @Expose
    public List<DirectoryResponse> response;

    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;

    static {
        Integer.valueOf(R.string.action_directory);
    }

    @Override
    public String getSectionTitle(Context context, int index) { return QuickAccessStrings.getQuickAccessTitle(context, 1); }

    @Override
    public String getTitle(Context context) {
        return QuickAccessStrings.getQuickAccessTitle(context, 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        DirectoryEndpoint that = (DirectoryEndpoint) o;
        // Each field is compared null-safely: two nulls match, while a null and a non-null do not.
        if(response != null ? !response.equals(that.response) : that.response != null) return false;
        if(state != null ? !state.equals(that.state) : that.state != null) return false;
        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;
    }

    @Override
    public String toString() {
        return "DirectoryEndpoint{" +
                "response=" + response +
                ", title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                '}';
    }

    @Override
    public Boolean isSearchable() {
        return true;
    }

    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }

    /**
     * Never returns null. A missing list yields a fresh empty list that is not stored, so adding
     * to it does not change this object.
     */
    public List<DirectoryResponse> getResponse() {
        return response != null ? response : new ArrayList<>();
    }

    @Override
    public void refresh(View view) {}

    @Override
    public Call load(View rootView, Config config, Fragment fragment, Call call) {
        RecyclerView recyclerView;
        recyclerView = rootView.findViewById(R.id.recycler_view);

        SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
        FragmentNavigator fragmentNavigator = new FragmentNavigator();
        // Called with false, the flag QuickAccessEndpoint passes when no successful response
        // arrived; no request is made here.
        fragmentNavigator.setupSwipeRefresh(mSwipeRefreshLayout, false);

        // DISPLAY ITEMS FROM LOCAL STORE
        // ==============================

        // Load bookmarked items from the local store
        Type type = new TypeToken<List<DirectoryResponse>>() {}.getType();
        ArrayList<DirectoryResponse> directoryResponse = null;
        try {
            // An IOException and a missing cache entry both leave directoryResponse null, and the
            // next check turns that into an empty list.
            directoryResponse = (ArrayList<DirectoryResponse>) new CacheStore(rootView.getContext(), "bookmarks", true).read("bookmarks", type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(directoryResponse == null){
            directoryResponse = new ArrayList<DirectoryResponse>();
        }

        // The adapter is created and attached once per endpoint instance. Later load calls reuse
        // it.
        if(adapter == null) {
            // The adapter starts empty, and updateList fills it right after.
            adapter = new BookmarkAdapter(new ArrayList<>(), rootView.getContext());
            recyclerView.setAdapter(adapter);
        }

        updateList(rootView, directoryResponse);

        // The incoming call is handed back untouched because nothing was enqueued.
        return call;

    }

    /**
     * transient makes Gson skip this field, so parsing a search body never touches the adapter.
     */
    private transient BookmarkAdapter adapter;


    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_directory);
    }

    private void updateList(View rootView,List<DirectoryResponse> directoryResponse){
        RecyclerView recyclerView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The view's context must be an Activity for this cast, and the update is posted to its UI
        // thread.
        Activity activity = (Activity) rootView.getContext();
        activity.runOnUiThread(() -> {
            if(recyclerView == null){
                return;
            }

            // Replacing the list only on a content change avoids resetting it when the cache
            // returns the same bookmarks as before.
            if(!directoryResponse.equals(adapter.getBookmarks())) {
                adapter.setBookmarks(directoryResponse);
            }
        });

    }

    @Override
    public void onDataChanged(Object activityOrFragment, Context context) {
        // Before the first load there is no adapter, so nothing is reloaded.
        if(adapter != null) {
            adapter.loadBookmarks(context);
        }
    }

}
