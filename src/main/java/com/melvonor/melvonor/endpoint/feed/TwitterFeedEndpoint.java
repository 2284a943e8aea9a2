/*
 * Loads one Twitter feed section through Retrofit and shows it in the view's RecyclerView. When
 * the request fails or the server answers with an error, it shows the cached copy instead. load
 * reads the section index from the fragment arguments, builds an OkHttp client and Retrofit API
 * for the resolved base URL, and enqueues fetchPosts with a callback from createCallback. A
 * successful body goes through bindAdapter; otherwise loadFromCache supplies the list and
 * timestamp that showResults displays in the empty or offline state. Both bind paths set items and
 * adapter, which filter later narrows, and Gson fills state, timestamp and response from the JSON.
 */
package com.melvonor.melvonor.endpoint.feed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterAdapter;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterResponse;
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
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves both as the Gson model of the server's JSON and as the endpoint that fetches and binds
 * it, so one instance can hold parsed data while another drives the view.
 */
public class TwitterFeedEndpoint implements Endpoint<TwitterFeedEndpoint> {
    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Returns "" instead of null, so the value can go straight to the adapter as the offline
     * label.
     */
    public String getTimestamp() {
        if (timestamp == null) {
            return "";
        } else {
            return timestamp;
        }
    }

    /**
     * Null when the JSON has no "response" field; getResponse turns that into an empty list.
     */
    @Expose
    @SerializedName("response")
    public List<TwitterResponse> response;

    /**
     * The list last bound to the view; filter searches this, not response, so it works on whatever
     * is on screen.
     */
    private List<TwitterResponse> items;
    private TwitterAdapter adapter;
    /**
     * Static, so it is shared by every instance. load sets it from the fragment arguments, and
     * loadFromCache and fetchPosts read it to pick the Twitter path. load must run first, or they
     * use whatever section was set last; a load's callback keeps the path of its own load.
     */
    private static int sectionIndex;

    static {
        Integer.valueOf(R.string.section_twitter);
    }

    /**
     * Only the three serialized fields count, so the bound items and adapter never affect
     * equality; the exact class check keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TwitterFeedEndpoint.class != o.getClass()) return false;
        TwitterFeedEndpoint that = (TwitterFeedEndpoint) o;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        return response != null ? response.equals(that.response) : that.response == null;
    }

    @Override
    public String toString() {
        return "TwitterEndpoint{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + response +
                '}';
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    /**
     * Never null: a missing list yields a new empty ArrayList on each call, which callers can test
     * with isEmpty without a null check.
     */
    public List<TwitterResponse> getResponse() {
        if (response == null) {
            return new ArrayList<>();
        } else {
            return response;
        }
    }

    // Reads the cached response for the given url; falls back to an empty endpoint
    public static TwitterFeedEndpoint loadFromCache(Context context, HttpUrl url){
        return loadFromCache(context, url, SocialEndpoints.getTwitterPaths().get(sectionIndex));
    }

    /**
     * Takes the path explicitly, so createCallback can pass the path it captured when the load
     * started instead of the current static sectionIndex.
     */
    static TwitterFeedEndpoint loadFromCache(Context context, HttpUrl url, String path){
            Config config = (Config) context.getApplicationContext();
            TwitterFeedEndpoint twitterEndpoint;
            // The cache entry is keyed by url plus the Twitter path. A missing entry or malformed
            // JSON both yield an empty endpoint, so callers always get a non-null result.
            String data =CacheStore.readResponse(context, url, path);
            try {
                if (data != null) {
                    twitterEndpoint = new Gson().fromJson(data, TwitterFeedEndpoint.class);
                } else {
                    twitterEndpoint = new TwitterFeedEndpoint();
                }
            } catch (JsonSyntaxException e) {
                twitterEndpoint = new TwitterFeedEndpoint();
            }
            return twitterEndpoint;
    }

    @Override
    public String getSectionTitle(Context context, int res) {
        return SocialMenuHelper.getSectionTitle(context, res);
    }

    /**
     * The path comes from sectionIndex. Login and token are read from session prefs, and the
     * token defaults to an empty string.
     */
    public Call<TwitterFeedEndpoint> fetchPosts(Context context, EndpointInterface endpoint){
        return endpoint.getTwitterPosts(SocialEndpoints.getTwitterPaths().get(sectionIndex), SessionPrefs.getLogin(context),SessionPrefs.getLoginToken(context,""));
    }

    /**
     * A host that checks this, as WebViewFragment does for its search item, keeps search available
     * for this feed.
     */
    @Override
    public Boolean isSearchable() {
        return true;
    }

    /**
     * previousCall is not used: each load builds a fresh client and Retrofit API and starts a new
     * request.
     */
    @Override
    public Call load(View view, Config config, Fragment fragment, Call previousCall) {
        AppConfigHandler handler = new AppConfigHandler();
        String baseUrl = handler.resolveKey("twitter");
        // Assumes the fragment has an arguments bundle; a missing "section_number" means section
        // 0.
        sectionIndex = fragment.getArguments().getInt("section_number", 0);
        OkHttpClient client = NetworkUtils.createClient(view.getContext().getApplicationContext(), SocialEndpoints.getTwitterPaths().get(sectionIndex));

        // Retrofit's builder rejects a base URL whose path does not end in "/", so the resolved
        // "twitter" key must be in that form.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        EndpointInterface api = retrofit.create(EndpointInterface.class);

        Call<TwitterFeedEndpoint> endpointCall = fetchPosts(view.getContext().getApplicationContext(),api);
        // enqueue runs the request off the calling thread and delivers the result to the callback
        // later; the call is returned so the caller can hold or cancel it.
        endpointCall.enqueue(createCallback(view));
        return endpointCall;
    }

    @Override
    public void refresh(View view) {
        // Only shows cached data; no network request is made here.
        AppConfigHandler handler = new AppConfigHandler();
        String baseUrl = handler.resolveKey("twitter");
        TwitterFeedEndpoint cachedData = loadFromCache(view.getContext(), HttpUrl.parse(baseUrl + "twitter"));
        bindAdapter(view, cachedData);
    }

    @Override
    public void onDataChanged(Object object, Context context) {
        EndpointHelper.onDataChanged(this, object, context);
    }

    /**
     * Case-insensitive literal match on title or content. Pattern.quote makes characters like "."
     * or "*" match themselves. An empty query keeps every item. Before any data is bound there is
     * no adapter (set by bindAdapter or showResults), and nothing is filtered.
     */
    @Override
    public void filter(String query) {
        List<TwitterResponse> filteredList = new ArrayList<>();
        if (items != null) {
            for (TwitterResponse item: items) {
                if (Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(item.getTitle()).find() || Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(item.getContent()).find()) {
                    filteredList.add(item);
                }
            }
        }

        if (adapter != null) {
            adapter.applyFilter(filteredList, query);
        }
    }

    @Override
    public String getAnalyticsName(Context context) {
        DefaultContextHandler handler = new DefaultContextHandler();
        return handler.getSettingValue(context, context.getString(R.string.countly_twitter), context.getString(R.string.countly_twitter_user));
    }

    /**
     * The callback keeps the view it was built with, and each of its outcomes ends by updating the
     * swipe-to-refresh layout through the navigator.
     */
    public Callback<TwitterFeedEndpoint> createCallback(View view) {
        return new Callback<TwitterFeedEndpoint>() {
            private final FragmentNavigator navigator = new FragmentNavigator();
            // Read once when the callback is created, right after load has set sectionIndex, so a
            // later load for another section cannot change which cache entry this callback reads.
            private final String path = SocialEndpoints.getTwitterPaths().get(sectionIndex);

            @Override
            public void onFailure(Call<TwitterFeedEndpoint> call, Throwable t) {
                // The cache is looked up under the request's own URL and the captured path; each
                // line parses the entry separately, one for the label and one for the list.
                String timestamp = loadFromCache(view.getContext(), call.request().url(), path).getTimestamp();
                List<TwitterResponse> cachedData = loadFromCache(view.getContext(), call.request().url(), path).getResponse();
                showResults(view, cachedData, timestamp);
                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                // Passes false as the success flag, as the error branch of onResponse also does.
                navigator.setupSwipeRefresh(swipeRefreshLayout, false);
            }

            @Override
            public void onResponse(Call<TwitterFeedEndpoint> call, Response<TwitterFeedEndpoint> response) {
                // isSuccessful means an HTTP status from 200 to 299; any other status falls back
                // to the cache.
                if (response.isSuccessful()) {
                    Log.d("TwitterEndpoint", "onResponse twitter: success");
                    // Even a fresh body is shown in the offline state if connectivity is gone by
                    // the time bindAdapter checks it.
                    bindAdapter(view, response.body());
                } else {
                    Log.d("TwitterEndpoint", "onResponse twitter: " + response.message());
                    String timestamp = loadFromCache(view.getContext(), call.request().url(), path).getTimestamp();
                    List<TwitterResponse> cachedData = loadFromCache(view.getContext(), call.request().url(), path).getResponse();
                    showResults(view, cachedData, timestamp);
                }

                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                // The same success flag that chose the branch above is handed on to the refresh
                // layout.
                navigator.setupSwipeRefresh(swipeRefreshLayout, response.isSuccessful());
            }
        };
    }

    /**
     * The RecyclerView is looked up now and used on the UI thread, at once when called there (a
     * post could land after the request's answer and cover it with the cached copy). The state is
     * chosen in priority order: empty list first, then offline with the cached timestamp as label,
     * otherwise the normal list.
     */
    private void bindAdapter(View view, TwitterFeedEndpoint data){
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                Context context = view.getContext();
                // Set before the state is chosen, so filter searches exactly the list the new
                // adapter shows.
                items = data.getResponse();
                // Example: an empty response shows the no_twitter message even while offline,
                // since the empty check comes first.
                if(data.getResponse().isEmpty()){
                    adapter = new TwitterAdapter(data.getResponse(), context, DimensionUtils.STATE_EMPTY, view.getContext().getString(R.string.no_twitter));
                }
                else if(!NetworkUtils.isConnected(view.getContext())){
                    adapter = new TwitterAdapter(data.getResponse(), context, DimensionUtils.STATE_OFFLINE, data.getTimestamp());
                }
                else {
                    adapter = new TwitterAdapter(data.getResponse(), context);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Both callers pass cached data, so a non-empty list is always shown in the offline state,
     * labelled with the cache timestamp.
     */
    private void showResults(View view, List<TwitterResponse> response,String timestamp) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                items = response;

                // items is never null here because both callers take the list from getResponse.
                if (items.isEmpty()) {
                    String message = view.getContext().getString(R.string.no_twitter);
                    adapter = new TwitterAdapter(items, view.getContext(), DimensionUtils.STATE_EMPTY, message);
                }
                else {
                    adapter = new TwitterAdapter(items, view.getContext(), DimensionUtils.STATE_OFFLINE, timestamp);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
