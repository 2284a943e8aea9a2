/*
 * Serves two roles: a Gson model of the YouTube reply (state, timestamp and a response list) and
 * the controller that fetches, caches, filters and displays those videos in a RecyclerView. load
 * reads the section number from the fragment arguments into the static sectionIndex, builds a
 * Retrofit service on the base URL resolved for "youtube" and enqueues fetchVideos. A successful
 * reply goes to bindResults; a failed or unsuccessful call falls back to loadFromCache and
 * showList with the cached timestamp. Both display paths store the list in items and build a new
 * adapter, which filter later narrows.
 */
package com.melvonor.melvonor.endpoint.youtube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeAdapter;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.SocialEndpoints;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.SocialMenuHelper;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YoutubeEndpoint implements Endpoint<YoutubeEndpoint> {

    /**
     * Static, so every instance shares it: load writes it, and fetchVideos and loadFromCache read
     * it to pick the path, which means cache lookups follow the most recent load.
     */
    private static int sectionIndex;
    /**
     * The list last shown, kept for filter; it stays null until a reply or cache read is
     * displayed.
     */
    private List<YoutubeResponse> items;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    /**
     * Null when the key is absent; getItems turns that into an empty list.
     */
    @SerializedName("response")
    @Expose
    public List<YoutubeResponse> response;
    /**
     * Replaced on every display; filter pushes its results into whichever adapter is current.
     */
    private YoutubeAdapter adapter;

    /**
     * Null becomes "", so an endpoint built from an empty or unreadable cache gives an empty
     * timestamp.
     */
    public String getTimestamp() {
        return timestamp == null ? "" : this.timestamp;
    }

    @Override
    public String getAnalyticsName(Context context) {

        DefaultContextHandler contextHandler = new DefaultContextHandler();
        return contextHandler.getSettingValue(context,
                context.getString(R.string.countly_youtube),
                context.getString(R.string.countly_youtube_user));
    }

    /**
     * Both outcomes end by updating the swipe-to-refresh view: on failure with false, and on a
     * response with whether it succeeded.
     */
    public Callback<YoutubeEndpoint> createCallback(View view) {
        return new Callback<YoutubeEndpoint>() {

            private final FragmentNavigator navigator = new FragmentNavigator();

            @Override
            public void onFailure(Call<YoutubeEndpoint> call, Throwable t) {
                // The failed request's URL is the cache key. If nothing or malformed JSON is
                // cached, loadFromCache yields an empty endpoint and showList shows the empty
                // message.
                HttpUrl httpUrl = call.request().url();
                YoutubeEndpoint endPoint = YoutubeEndpoint.loadFromCache(view.getContext(), httpUrl);
                String timeStamp = YoutubeEndpoint.loadFromCache(view.getContext(),
                        httpUrl).getTimestamp();
                List<YoutubeResponse> itemsCached = endPoint.getItems();
                showList(view, itemsCached, timeStamp);
                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                navigator.setupSwipeRefresh(swipeRefreshLayout, false);
            }

            @Override
            public void onResponse(Call<YoutubeEndpoint> call, Response<YoutubeEndpoint> response) {
                if (response.isSuccessful()) {
                    Log.d("YoutubeEndpoint", "onResponse youtube: success");
                    // The body is the parsed reply; bindResults chooses between empty, offline and
                    // normal modes.
                    bindResults(view, response.body());
                } else {
                    Log.d("YoutubeEndpoint", "onResponse youtube: " + response.message());
                    // Non-2xx responses are treated like failures: cached items are shown in
                    // offline mode if any exist.
                    HttpUrl httpUrl = call.request().url();
                    String timeStamp = YoutubeEndpoint.loadFromCache(view.getContext(),
                            httpUrl).getTimestamp();
                    YoutubeEndpoint cached = YoutubeEndpoint.loadFromCache(view.getContext(), httpUrl);
                    List<YoutubeResponse> items = cached.getItems();
                    showList(view, items, timeStamp);
                }

                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                navigator.setupSwipeRefresh(swipeRefreshLayout, response.isSuccessful());
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        YoutubeEndpoint objResponse = (YoutubeEndpoint) obj;

        // Compares only the three serialized fields; the displayed items and the adapter play no
        // part.
        return (state != null ? state.equals(objResponse.state) : objResponse.state == null) &&
                (timestamp != null ? timestamp.equals(objResponse.timestamp) : objResponse.timestamp == null) &&
                (response != null ? response.equals(objResponse.response) : objResponse.response == null);
    }

    @Override
    public String toString() {
        return "YoutubeEndpoint{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + response +
                '}';
    }

    @Override
    public String getTitle(Context c){
        return "";
    }

    @Override
    public String getSectionTitle(Context c, int si){
        return SocialMenuHelper.getSectionLabel(c,si);
    }

    /**
     * Returns a fresh empty list while response is null, so callers can iterate and call isEmpty
     * without checks.
     */
    public List<YoutubeResponse> getItems() {
        return response == null ? new ArrayList<>() : this.response;
    }

    @Override
    public Boolean isSearchable() {
        return true;
    }

    /**
     * Login and token come from the saved session, with the token defaulting to "". The path is
     * the entry at sectionIndex, so load must have set it first.
     */
    public Call<YoutubeEndpoint> fetchVideos(Context context, EndpointInterface service) {
        String appLogin = SessionPrefs.getLogin(context);
        String appLoginToken = SessionPrefs.getLoginToken(context, "");
        String path = SocialEndpoints.getYoutubePaths().get(sectionIndex);
        return service.getYoutubeVideos(
                path,
                appLogin,
                appLoginToken);
    }

    @Override
    public Call load(View view, Config applicationConfig, Fragment fragment, Call call) {
        Bundle arguments = fragment.getArguments();
        // Defaults to section 0 when the argument is absent; this write must happen before
        // fetchVideos and any cache read below.
        sectionIndex = arguments.getInt("section_number", 0);

        DimensionUtils.prepareFragment(fragment);

        OkHttpClient httpClient = NetworkUtils.createClient(view.getContext().getApplicationContext(), SocialEndpoints.getYoutubePaths().get(sectionIndex));

        // The base URL is resolved from the fixed key "youtube" for every section; only the path
        // varies.
        String url = new AppConfigHandler().resolveKey("youtube");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        EndpointInterface service = retrofit.create(EndpointInterface.class);
        Call<YoutubeEndpoint> serviceCall = fetchVideos(view.getContext().getApplicationContext(), service);
        serviceCall.enqueue(createCallback(view));
        return serviceCall;
    }

    @Override
    public void onDataChanged(Object data, Context c) {
        EndpointHelper.onDataChanged(this, data, c);
    }
    /**
     * Reads the cached text for this URL and the current section's path. A missing entry and JSON
     * that Gson cannot parse both give a new empty endpoint, so callers always get an object whose
     * getItems is non-null.
     */
    public static YoutubeEndpoint loadFromCache(Context c, HttpUrl httpUrl){
        Config application = ((Config)c.getApplicationContext());
        String json = CacheStore.readResponse(
                c,
                httpUrl,
                SocialEndpoints.getYoutubePaths().get(sectionIndex));
        try {
            if (json != null) {
                return new Gson().fromJson(json, YoutubeEndpoint.class);
            } else {
                return new YoutubeEndpoint();
            }
        }
        catch(JsonSyntaxException ex){
            return new YoutubeEndpoint();
        }
    }

    @Override
    public void refresh(View view) {
        // Rebuilds the cache key as the resolved base followed by "youtube" and rebinds from cache
        // without a network call; bindResults then picks the mode from current connectivity.
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey("youtube") + "youtube");
        bindResults(view, YoutubeEndpoint.loadFromCache(view.getContext(), url));
    }

    /**
     * Case-insensitive literal substring match on titles. Pattern.quote makes characters like "."
     * or "+" match themselves, so "c++" matches "Intro to C++". Before any list is bound, items and
     * the adapter are null, and nothing is filtered.
     */
    @Override
    public void filter(String text) {
        List<YoutubeResponse> results = new ArrayList<>();
        if (items != null) {
            for (YoutubeResponse item : items) {
                // Pattern.quote of an empty text matches every title, so clearing the search shows
                // all items.
                Pattern pattern = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(item.getTitle());
                if (matcher.find())
                    results.add(item);
            }
        }
        if (adapter != null) {
            adapter.updateItems(results,text);
        }
    }

    /**
     * Runs on the UI thread through the view's Activity, so the view's context must be an
     * Activity. Example: 0 items give the empty mode with the no_youtube message; 5 items while
     * offline give offline mode with the reply's timestamp; 5 items online give the plain adapter.
     */
    private void bindResults(final View view, final YoutubeEndpoint reply) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                final Context context = view.getContext();
                YoutubeEndpoint.this.items = reply.getItems();
                
                if (reply.getItems().isEmpty()) {
                    adapter = new YoutubeAdapter(reply.getItems(), context, DimensionUtils.VIEW_MODE_EMPTY,
                            view.getContext().getString(R.string.no_youtube));
                } else {
                    if (!NetworkUtils.isConnected(view.getContext())) {
                        adapter = new YoutubeAdapter(reply.getItems(),
                                context, DimensionUtils.VIEW_MODE_OFFLINE, reply.getTimestamp());
                    } else {
                        adapter = new YoutubeAdapter(reply.getItems(), context);
                    }
                }

                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Cache path: a non-empty list always uses offline mode with the cached timestamp, even when
     * the device is connected, for example after an HTTP error.
     */
    private void showList(final View view, final List<YoutubeResponse> items, String timeStamp) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                YoutubeEndpoint.this.items = items;
                if (YoutubeEndpoint.this.items.isEmpty()) {
                    final Context context = view.getContext();
                    String message = view.getContext().getString(R.string.no_youtube);
                    adapter = new YoutubeAdapter(YoutubeEndpoint.this.items, context, DimensionUtils.VIEW_MODE_EMPTY, message);
                } else {
                    final Context context = view.getContext();
                    adapter = new YoutubeAdapter(YoutubeEndpoint.this.items, context, DimensionUtils.VIEW_MODE_OFFLINE, timeStamp);
                }

                recyclerView.setAdapter(adapter);
            }
        });
    }

}
