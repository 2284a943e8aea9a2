/*
 * Serves one Jobteaser career list chosen by kind, which picks both the feed (events or offers)
 * and the title, empty-list message and analytics name. The same class is also the Gson model of
 * the reply (responses, state, timestamp), so the callback gets a separate parsed instance whose
 * list is rendered into this endpoint's RecyclerView. load sets feedType, builds a Retrofit client
 * on the career base URL and enqueues the request. refresh and the error branches read the cached
 * reply instead. Each render stores the shown list in cachedResponses and builds the adapter,
 * which filter later narrows by a query.
 */
package com.melvonor.melvonor.endpoint.jobteaser;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.jobteaser.adapter.JobteaserAdapter;
import com.melvonor.melvonor.endpoint.jobteaser.adapter.JobteaserResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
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

public class JobteaserEndpoint implements Endpoint<JobteaserEndpoint> {

    /**
     * Filled by Gson from the reply; the constructor leaves them null, and getResponses and
     * getTimestamp turn null into empty values.
     */
    @Expose
    @SerializedName("response")
    public List<JobteaserResponse> responses;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Both are set by the render methods on the UI thread and read by filter, so filter relies on
     * a render having run first.
     */
    private JobteaserAdapter adapter;
    private List<JobteaserResponse> cachedResponses;
    /**
     * The feed segment, events or offers, that readCache appends to career/ for its cache key;
     * load and refresh set it, and it stays empty until one of them runs.
     */
    private transient String feedType;
    // Below 2: events, otherwise offers; 1 and 3 are the dashboard variants
    private transient int kind;

    static {
        Integer.valueOf(R.string.job_offer);
    }

    @Override
    public String getAnalyticsName(Context context) {
        // kind 2 maps to the offers name, 0 to the events name, and any other value such as 1 or 3
        // to the dashboard name; the chosen string is then looked up through
        // DefaultContextHandler.
        int resId = kind == 2 ? R.string.countly_jobteaser_offers : kind == 0 ? R.string.countly_jobteaser_events : R.string.countly_jobteaser_dashboard;
        return new DefaultContextHandler().getSettingValue(context,  null, context.getString(resId));
    }

    public JobteaserEndpoint(int kind) {
        this.feedType = "";
        this.kind = kind;
    }

    @Override
    public String getTitle(Context context) {
        // Kinds 1 and 3 return a fixed literal instead of a resource string; otherwise kind 0
        // gives the event title and kind 2 the offer title.
        if (kind == 1 || kind == 3) {
            return "JobteaserEndpoint";
        }
        return context.getString(kind < 2 ? R.string.job_event : R.string.job_offer);
    }

    @Override
    public String getSectionTitle(Context context, int modeIndex) {
        if (kind == 1 || kind == 3) {
            return "JobteaserEndpoint";
        }
        return context.getString(kind < 2 ? R.string.job_event : R.string.job_offer);
    }

    public String getTimestamp() {
        return this.timestamp == null ? "" : this.timestamp;
    }

    /**
     * Compares only the parsed fields responses, state and timestamp; kind, feedType, the adapter
     * and the cached list play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || JobteaserEndpoint.class != obj.getClass()) {
            return false;
        }
        JobteaserEndpoint that = (JobteaserEndpoint) obj;
        if (this.responses != null ? !this.responses.equals(that.responses) : that.responses != null) {
            return false;
        }
        if (this.state != null ? !this.state.equals(that.state) : that.state != null) {
            return false;
        }
        if (this.timestamp != null) {
            return this.timestamp.equals(that.timestamp);
        }
        return that.timestamp == null;
    }

    @Override
    public String toString() {
        return "ProgressEndpoint{response=" + this.responses + ", title='" + this.state + "', uuid='" + this.timestamp + "'}";
    }

    public Callback<JobteaserEndpoint> createCallback(View view) {
        return new Callback<JobteaserEndpoint>() {
            @Override
            public void onFailure(Call<JobteaserEndpoint> call, Throwable t) {
                // A failure renders the cache for the request URL and then passes false to
                // setupSwipeRefresh, while onResponse passes whether the reply was 2xx.
                JobteaserEndpoint cachedEndpoint = JobteaserEndpoint.this.readCache(view.getContext(), call.request().url(), JobteaserEndpoint.this.kind);
                JobteaserEndpoint.this.renderCached(view, cachedEndpoint.getResponses(), cachedEndpoint.getTimestamp());
                new FragmentNavigator().setupSwipeRefresh(view.findViewById(R.id.swipe_to_refresh), false);
            }

            @Override
            public void onResponse(Call<JobteaserEndpoint> call, Response<JobteaserEndpoint> response) {
                if (response.isSuccessful()) {
                    // body() is read only on a 2xx reply; any other status falls back to the cache
                    // in the same way as a failure.
                    JobteaserEndpoint.this.renderResults(view, response.body());
                } else {
                    JobteaserEndpoint cachedEndpoint = JobteaserEndpoint.this.readCache(view.getContext(), call.request().url(), JobteaserEndpoint.this.kind);
                    JobteaserEndpoint.this.renderCached(view, cachedEndpoint.getResponses(), cachedEndpoint.getTimestamp());
                }
                new FragmentNavigator().setupSwipeRefresh(view.findViewById(R.id.swipe_to_refresh), response.isSuccessful());
            }
        };
    }

    private void renderResults(View view, JobteaserEndpoint jobteaserEndpoint) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                String noJobOffers;
                if (recyclerView != null) {
                    // Three cases. An empty list shows a message chosen by kind: kind 3 passes
                    // through the offers message and ends on no_jobteaser_offers_dashboard.
                    // Offline, the list is shown with the timestamp. Online, the plain list is
                    // shown.
                    if (jobteaserEndpoint.getResponses().isEmpty()) {
                        noJobOffers = view.getContext().getString(R.string.no_jobteaser);
                        if (JobteaserEndpoint.this.kind > 1) {
                            noJobOffers = view.getContext().getString(R.string.no_jobteaser_offers);
                            if (JobteaserEndpoint.this.kind == 3) {
                                noJobOffers = view.getContext().getString(R.string.no_jobteaser_offers_dashboard);
                            }
                        }
                        JobteaserEndpoint.this.adapter = new JobteaserAdapter(jobteaserEndpoint.getResponses(), view.getContext(), DimensionUtils.VIEW_MODE_EMPTY, noJobOffers, JobteaserEndpoint.this.kind);
                        // After an empty result cachedResponses is null, so a later filter finds
                        // no entries and passes an empty list to the adapter.
                        JobteaserEndpoint.this.cachedResponses = null;
                    } else if (!NetworkUtils.isConnected(view.getContext())) {
                        JobteaserEndpoint.this.adapter = new JobteaserAdapter(jobteaserEndpoint.getResponses(), view.getContext(), DimensionUtils.VIEW_MODE_LIST, jobteaserEndpoint.getTimestamp(), JobteaserEndpoint.this.kind);
                        recyclerView.setAdapter(JobteaserEndpoint.this.adapter);
                        JobteaserEndpoint.this.cachedResponses = jobteaserEndpoint.getResponses();
                    } else {
                        JobteaserEndpoint.this.adapter = new JobteaserAdapter(jobteaserEndpoint.getResponses(), view.getContext(), JobteaserEndpoint.this.kind);
                        recyclerView.setAdapter(JobteaserEndpoint.this.adapter);
                        JobteaserEndpoint.this.cachedResponses = jobteaserEndpoint.getResponses();
                    }
                    // Attaches the adapter in every branch, including the empty-list branch, which
                    // did not attach it above.
                    recyclerView.setAdapter(JobteaserEndpoint.this.adapter);
                }
            }
        });
    }

    private void renderCached(View view, List<JobteaserResponse> responses, String timestamp) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                String noJobOffers;
                if (recyclerView != null) {
                    // Unlike renderResults, the cached path always keeps the list, even when it is
                    // empty, so filter iterates over it.
                    JobteaserEndpoint.this.cachedResponses = responses;
                    if (JobteaserEndpoint.this.cachedResponses.isEmpty()) {
                        noJobOffers = view.getContext().getString(R.string.no_jobteaser);
                        if (JobteaserEndpoint.this.kind > 1) {
                            noJobOffers = view.getContext().getString(R.string.no_jobteaser_offers);
                            if (JobteaserEndpoint.this.kind == 3) {
                                noJobOffers = view.getContext().getString(R.string.no_jobteaser_offers_dashboard);
                            }
                        }
                        JobteaserEndpoint.this.adapter = new JobteaserAdapter(JobteaserEndpoint.this.cachedResponses, view.getContext(), DimensionUtils.VIEW_MODE_EMPTY, noJobOffers, JobteaserEndpoint.this.kind);
                    } else {
                        // Cached lists are always shown in list mode with their timestamp,
                        // whatever the connection state.
                        JobteaserEndpoint.this.adapter = new JobteaserAdapter(JobteaserEndpoint.this.cachedResponses, view.getContext(), DimensionUtils.VIEW_MODE_LIST, timestamp, JobteaserEndpoint.this.kind);
                    }
                    recyclerView.setAdapter(JobteaserEndpoint.this.adapter);
                }
            }
        });
    }

    public Call<JobteaserEndpoint> requestList(Context context, EndpointInterface endpointInterface) {
        // Kinds 0 and 1 ask for events, and 2 and above ask for offers, matching the feed that
        // load picks.
        if (this.kind < 2) {
            return endpointInterface.getJobEvents(SessionPrefs.getLogin(context), SessionPrefs.getLoginToken(context, "planning"));
        }
        return endpointInterface.getJobOffers(SessionPrefs.getLogin(context), SessionPrefs.getLoginToken(context, "planning"));
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call call) {
        String feed = this.kind < 2 ? "events" : "offers";
        this.feedType = feed;
        // The client key career/events or career/offers is the same string readCache passes to
        // CacheStore.
        OkHttpClient client = NetworkUtils.createClient(view.getContext().getApplicationContext(), "career/" + feed);
        EndpointInterface endpointInterface = new Retrofit.Builder().baseUrl(new AppConfigHandler().resolveKey("career/")).addConverterFactory(GsonConverterFactory.create()).client(client).build().create(EndpointInterface.class);
        Call<JobteaserEndpoint> requestList = requestList(view.getContext().getApplicationContext(), endpointInterface);
        requestList.enqueue(createCallback(view));
        return requestList;
    }

    @Override
    public void refresh(View view) {
        this.feedType = this.kind < 2 ? "events" : "offers";
        // Builds the cache URL as the resolved base plus career/ plus the feed; the result goes
        // through renderResults, so connectivity decides between plain and timestamped list mode.
        HttpUrl cacheUrl = HttpUrl.parse(new AppConfigHandler().resolveKey("career/") + "career/" + this.feedType);
        renderResults(view, readCache(view.getContext(), cacheUrl, this.kind));
    }

    @Override
    public void filter(String query) {
        List<JobteaserResponse> filteredJobteasers = new ArrayList<>();
        if (this.cachedResponses != null) {
            for (JobteaserResponse response : this.cachedResponses) {
                // The match ignores case and quote makes the query literal. For
                // example, "c++" matches "C++ intern" without being treated as a regex. A hit in
                // title, deadline or type is enough.
                if (Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(response.getTitle()).find() || Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(response.getDeadline()).find() || Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(response.getType()).find()) {
                    filteredJobteasers.add(response);
                }
            }
        }
        // adapter must already exist, so filter needs a prior render. An empty query quotes to an
        // empty pattern that finds a match in every string, which keeps all entries.
        this.adapter.updateJobs(filteredJobteasers, query);
    }

    private JobteaserEndpoint readCache(Context context, HttpUrl url, int fallbackKind) {
        // The path key comes from this.feedType, not from the url, so load or refresh must have
        // set it first; before that the key is just career/.
        String cachedData = CacheStore.readResponse(context, url, "career/" + this.feedType);
        try {
            // A missing cache and malformed JSON both yield an empty endpoint of fallbackKind,
            // whose getResponses is an empty list; the parsed instance carries only responses,
            // state and timestamp.
            if (cachedData != null) {
                return new Gson().fromJson(cachedData, JobteaserEndpoint.class);
            }
            return new JobteaserEndpoint(fallbackKind);
        } catch (JsonSyntaxException e) {
            return new JobteaserEndpoint(fallbackKind);
        }
    }

    @Override
    public void onDataChanged(Object data, Context context) {
        EndpointHelper.onDataChanged(this, data, context);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    public List<JobteaserResponse> getResponses() {
        // Null becomes a new empty list on each call, so adding to that list does not change this
        // object.
        return this.responses == null ? new ArrayList<>() : this.responses;
    }
}
