/*
 * Shows the quick-access list fetched from the "quickaccess" service and falls back to the cached
 * copy of that response when the request fails or returns an error status. Either load or refresh
 * creates the divider and QuickAccessAdapter, whichever runs first. refresh also paints the cached
 * items at that moment, while load enqueues the request whose callback passes the result to
 * showItems or showItemsWithMessage. Both display methods run on the Activity's UI thread, store
 * the list in items and pick an adapter state: empty, message, or plain update. The
 * swipe-to-refresh indicator is reset after every callback.
 */
package com.melvonor.melvonor.endpoint.directory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.directory.adapter.QuickAccessResponse;
import com.melvonor.melvonor.endpoint.directory.adapter.QuickAccessAdapter;
import com.melvonor.melvonor.endpoint.directory.decoration.DividerDecoration;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.QuickAccessStrings;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Quick-access list. load fetches from the "quickaccess" service, refresh first paints cached
 * data, and both error paths fall back to the cache.
 */
public class QuickAccessEndpoint implements Endpoint<QuickAccessEndpoint> {

    static {
        Integer.valueOf(R.string.action_directory);
    }

    /**
     * The list last shown. It is only written inside the UI-thread runnables of showItems and
     * showItemsWithMessage.
     */
    private List<QuickAccessResponse> items;

    /**
     * Adapter used to display items
     */
    private QuickAccessAdapter adapter;

    @Override
    public String getTitle(Context context) {
        return QuickAccessStrings.getQuickAccessTitle(context,0);
    }

    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }

    @Override
    public void onDataChanged(Object activityOrFragment, Context context) {
        EndpointHelper.onDataChanged(this, activityOrFragment, context);
    }

    @Override
    public String getSectionTitle(Context context, int index) { return QuickAccessStrings.getQuickAccessTitle(context, 0); }

    @Override
    public Call load(View rootView, Config config, Fragment fragment, Call call) {
        RecyclerView recyclerView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // load and refresh both check for a null adapter, so the divider and adapter are
        // added once, by whichever runs first.
        if(adapter == null) {
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(rootView.getContext(), R.drawable.divider_row)));
            adapter = new QuickAccessAdapter(new ArrayList<>(), rootView.getContext(), DimensionUtils.STATE_EMPTY, rootView.getContext().getString(R.string.no_directory));
            recyclerView.setAdapter(adapter);
        }

        // The base URL and the HTTP client are both resolved by the "quickaccess" key; the client
        // is built from the application context.
        String actualBaseUrl = new AppConfigHandler().resolve(rootView.getContext(), "quickaccess");
        OkHttpClient okHttpClient = NetworkUtils.createClient(rootView.getContext().getApplicationContext(), "quickaccess");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(actualBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // Retrofit - get
        EndpointInterface apiService = retrofit.create(EndpointInterface.class);
        // The call is authenticated with the session ID token and replaces the call passed in.
        // Returning it lets the caller cancel it later.
        call = apiService.getQuickAccess(SessionPrefs.getIdToken(rootView.getContext()));
        call.enqueue(createCallback(rootView));
        return call;

    }

    private Callback<ArrayList<QuickAccessResponse>> createCallback(final View rootView) {
        return new Callback<ArrayList<QuickAccessResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<QuickAccessResponse>> call, Response<ArrayList<QuickAccessResponse>> response) {
                if (response.isSuccessful()) {
                    showItems(rootView, response.body());
                }
                else{
                    // An error status is treated like a failure. The cached response for this
                    // exact request URL is shown instead, or an empty list if nothing is cached.
                    ArrayList<QuickAccessResponse> items = loadCachedItems(rootView.getContext(), call.request().url());
                    showItemsWithMessage(rootView, items, "");
                }
                SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
                FragmentNavigator fragmentNavigator = new FragmentNavigator();
                // The indicator is told whether the request succeeded, so a cached fallback counts
                // as not successful.
                fragmentNavigator.setupSwipeRefresh(mSwipeRefreshLayout, response.isSuccessful());
            }
            @Override
            public void onFailure(Call<ArrayList<QuickAccessResponse>> call, Throwable t) {
                // Network failures take the same cache path as error statuses.
                ArrayList<QuickAccessResponse> items = loadCachedItems(rootView.getContext(), call.request().url());
                showItemsWithMessage(rootView, items, "");
                SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
                FragmentNavigator fragmentNavigator = new FragmentNavigator();
                fragmentNavigator.setupSwipeRefresh(mSwipeRefreshLayout, false);

            }
        };
    }

    /**
     * Looks up the cache by the request URL and the "quickaccess" name. A missing entry (null) and
     * JSON that Gson cannot parse both yield an empty list.
     */
    public static ArrayList<QuickAccessResponse> loadCachedItems(Context context, HttpUrl httpUrl) {
        String data = CacheStore.readResponse(context, httpUrl, "quickaccess");
        try {
            return data != null ? new Gson().fromJson(data, new TypeToken<ArrayList<QuickAccessResponse>>() {}.getType()) : new ArrayList<>();
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public Boolean isSearchable() {
        return true;
    }

    @Override
    public void refresh(View rootView) {
        // The URL is the resolved base plus the "quickaccess" path and is used only as the key for
        // reading the stored response.
        HttpUrl httpUrl = HttpUrl.parse(new AppConfigHandler().resolve(rootView.getContext(), "quickaccess") + "quickaccess");
        RecyclerView recyclerView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Cached items are painted only when this call creates the adapter. Once load has created
        // it, refresh does nothing.
        if(adapter == null) {
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(rootView.getContext(), R.drawable.divider_row)));
            adapter = new QuickAccessAdapter(new ArrayList<>(), rootView.getContext(), DimensionUtils.STATE_EMPTY, rootView.getContext().getString(R.string.no_directory));
            recyclerView.setAdapter(adapter);
            showItems(rootView, QuickAccessEndpoint.loadCachedItems(rootView.getContext(), httpUrl));
        }
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_directory_quickaccess);
    }

    private void showItems(View rootView, ArrayList<QuickAccessResponse> body) {
        Activity activity = (Activity) rootView.getContext();
        activity.runOnUiThread(() -> {
            // The list is stored before the adapter is updated, so items mirrors what is
            // displayed.
            items = body;
            // There are three cases. An empty list shows the no-directory text. A non-empty list
            // while offline uses the message state with no text. Otherwise the items are updated
            // in place with 0 as the second argument.
            if(items.isEmpty()){
                adapter.setItemsAndUpdate(items, DimensionUtils.STATE_EMPTY, rootView.getContext().getString(R.string.no_directory));
            }
            else if(!NetworkUtils.isConnected(rootView.getContext())){
                adapter.setItemsAndUpdate(items, DimensionUtils.STATE_MESSAGE, "");
            }
            else {
                adapter.updateItems(items, 0);
            }
        });
    }

    private void showItemsWithMessage(View rootView, List<QuickAccessResponse> body, String message){
        RecyclerView recyclerView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        Activity activity = (Activity) rootView.getContext();
        activity.runOnUiThread(() -> {
            // If the view no longer holds the recycler view, the update is skipped and items is
            // left unchanged.
            if (recyclerView != null) {
                items = body;
                if(items.isEmpty()){
                    adapter.setItemsAndUpdate(items, DimensionUtils.STATE_EMPTY, rootView.getContext().getString(R.string.no_directory));
                }
                else {
                    // Both callers in this file pass an empty message.
                    adapter.setItemsAndUpdate(items, DimensionUtils.STATE_MESSAGE, message);
                }
            }
        });
    }

}
