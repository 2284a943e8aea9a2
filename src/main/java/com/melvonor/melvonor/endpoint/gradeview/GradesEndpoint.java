/*
 * Fetches the user's grades from the configured "grades" base URL with Retrofit and shows one tab
 * and one page per grade year in the activity's ViewPager and TabLayout. load first reads the
 * cached response for the same URL into lastGrades and then enqueues the request. A successful
 * body is passed to GradeUpdateChecker together with lastGrades before display, while a failure or
 * an error status shows the cached copy instead. refresh shows the cached copy on its own. The
 * static snackbar is shared with GradesFragment, which dismisses it.
 */
package com.melvonor.melvonor.endpoint.gradeview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.grades.view.GradesPagerAdapter;
import com.melvonor.melvonor.endpoint.grades.job.GradeUpdateChecker;
import com.melvonor.melvonor.endpoint.grades.parser.GradeObject;
import com.melvonor.melvonor.endpoint.grades.parser.MapObjectDeserializer;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GradesEndpoint implements Endpoint<GradeObject> {
    /**
     * The cached grades read at the start of the last load, kept as the earlier state that the
     * fresh response is compared against.
     */
    private transient GradeObject lastGrades;
    /**
     * Set by either callback, it lets the empty-result branch of showGrades show its message even
     * when state or timestamp is empty.
     */
    private boolean hasResponded = false;

    /**
     * The most recent no-internet snackbar, kept static so GradesFragment can dismiss it.
     */
    public static Snackbar snackbar;

    static {
        Integer.valueOf(R.string.section_grades);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    /**
     * Sends the login, a "grades" token from the session prefs, the current time formatted in
     * English as "EEE MMM d HH:mm:ss z yyyy", and the full URL.
     */
    public Call<GradeObject> requestGrades(Context context, EndpointInterface endpoint) {
        Date now = new Date();
        String nowStr = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH).format(now);
        String login = SessionPrefs.getLogin(context);
        String token = SessionPrefs.getLoginToken(context, "grades");
        AppConfigHandler appConfigHandler = new AppConfigHandler();
        // This is the same base-plus-"grades" string that load and refresh use as the cache key.
        String url = appConfigHandler.resolveKey("grades") + "grades";
        return endpoint.getGrades(login, token, nowStr, url);
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return context.getString(R.string.section_grades);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return "";
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    private void showGrades(View rootView, GradeObject response) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

        (((Activity) rootView.getContext())).runOnUiThread(() -> {

            // Without a list in rootView nothing is shown. The pager and tabs are looked up in the
            // activity, which must be an AppCompatActivity.
            if (recyclerView != null) {

                AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
                ViewPager viewPager = activity.findViewById(R.id.container);
                TabLayout tabLayout = activity.findViewById(R.id.tabs);


                if (!response.getResponse().isEmpty()) {
                    // Sorts the response's own list in place, newest year first.
                    Collections.sort(response.getResponse(), new GradeYearComparator());
                    Handler handler = new Handler();
                    handler.post(() -> {
                        GradesPagerAdapter adapter;
                        // The offscreen limit equals the number of years, so every year page is
                        // kept alive.
                        viewPager.setOffscreenPageLimit(response.getResponse().size());
                        adapter = new GradesPagerAdapter(activity.getSupportFragmentManager(), response.getResponse().size(), response.getResponse());
                        viewPager.setAdapter(adapter);
                        // setupWithViewPager fills the tabs from the adapter, and they are then
                        // cleared and re-added using each year's name as its label.
                        tabLayout.setupWithViewPager(viewPager);
                        tabLayout.removeAllTabs();
                        tabLayout.setVisibility(View.VISIBLE);
                        // More than 3 years use scrollable tabs; 3 or fewer fill the width.
                        if (response.getResponse().size() > 3) {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        } else {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        }

                        for (int i = 0; i < response.getResponse().size(); i++) {
                            tabLayout.addTab(tabLayout.newTab().setText(response.getResponse().get(i).getName()));
                        }
                    });

                } else {
                    try {
                        // With no years, the message appears when the response carries a state and
                        // a timestamp or when a network callback has already run.
                        if ((!response.getState().isEmpty() && !response.getTimestamp().isEmpty()) || hasResponded) {
                            DimensionUtils.showMessage(viewPager);
                        }
                        // A one-page adapter over the empty list. An IllegalStateException here is
                        // logged and the pager is left as it was.
                        GradesPagerAdapter adapter = new GradesPagerAdapter(activity.getSupportFragmentManager(), 1, response.getResponse());
                        viewPager.setAdapter(adapter);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (!NetworkUtils.isConnected(rootView.getContext())) {
                    // Posted after the pages above: replacing the previous pages dismisses it.
                    new Handler().post(() -> snackbar = DimensionUtils.showSnackbar(viewPager, R.string.no_internet));
                }

                TabLayout.Tab tab;
                // A position stored in the pager's tag is used once and then cleared, and -1
                // stands for the last tab. With no tag the last tab is chosen; for example, 4
                // years select index 3.
                if (viewPager.getTag() != null) {
                    int position = (int) viewPager.getTag();
                    if (position == -1)
                        tab = tabLayout.getTabAt(response.getResponse().size() - 1);
                    else tab = tabLayout.getTabAt(position);
                    viewPager.setTag(null);
                } else {
                    tab = tabLayout.getTabAt(response.getResponse().size() - 1);
                }
                if (tab != null) {
                    tab.select();
                }
            }
        });
    }

    /**
     * Both callbacks mark a response, show either grades or the cache, and then stop the spinner
     * and disable pull-to-refresh.
     */
    public Callback<GradeObject> createCallback(View rootView) {
        return new Callback<GradeObject>() {
            @Override
            public void onFailure(Call<GradeObject> call, Throwable t) {
                hasResponded = true;
                // The cache is looked up by the failing request's own URL.
                GradeObject response = fetchCachedGrades(rootView.getContext(), call.request().url());


                showGrades(rootView, response);
                final SwipeRefreshLayout layout = rootView.findViewById(R.id.swipe_to_refresh);
                layout.post(() -> {

                    layout.setRefreshing(false);
                    layout.setEnabled(false);
                });
            }

            @Override
            public void onResponse(Call<GradeObject> call, Response<GradeObject> response) {
                hasResponded = true;
                if (response.isSuccessful()) {

                    // The fresh body is checked against the copy cached before this request.
                    if (lastGrades != null) {
                        GradeUpdateChecker updateChecker = new GradeUpdateChecker(rootView.getContext());
                        updateChecker.applyGrades(lastGrades.getResponse(), response.body());
                    }

                    showGrades(rootView, response.body());

                } else {
                    // A non-successful HTTP status falls back to the cache, the same as a network
                    // failure.
                    showGrades(rootView, fetchCachedGrades(rootView.getContext(), call.request().url()));
                }
                final SwipeRefreshLayout layout = rootView.findViewById(R.id.swipe_to_refresh);
                layout.post(() -> {

                    layout.setRefreshing(false);
                    layout.setEnabled(false);
                });
            }
        };
    }

    /**
     * Parses the stored response text for this URL with MapObjectDeserializer. No stored text or
     * malformed JSON yields an empty GradeObject.
     */
    public static GradeObject fetchCachedGrades(Context context, HttpUrl requestUrl) {
        String response = CacheStore.readResponse(context, requestUrl, "grades");
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(GradeObject.class, new MapObjectDeserializer());
            Gson gson = gsonBuilder.create();

            if (response != null) {
                return gson.fromJson(response, GradeObject.class);
            }
            else {
                return new GradeObject();
            }
        } catch (JsonSyntaxException e) {
            return new GradeObject();
        }
    }

    @Override
    public Call load(View rootView, Config config, Fragment fragment, Call activeCall) {
        AppConfigHandler appConfigHandler = new AppConfigHandler();
        HttpUrl requestUrl = HttpUrl.parse(appConfigHandler.resolveKey("grades") + "grades");

        // The cache is read before the request goes out, so lastGrades holds the state from before
        // this load.
        lastGrades = fetchCachedGrades(rootView.getContext(), requestUrl);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(GradeObject.class, new MapObjectDeserializer());
        Gson gson = gsonBuilder.create();
        String baseUrl = appConfigHandler.resolveKey("grades");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(NetworkUtils.createClient(rootView.getContext().getApplicationContext(), "grades"))
                .build();
        EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);
        Call<GradeObject> call = requestGrades(rootView.getContext().getApplicationContext(), endpointInterface);
        call.enqueue(createCallback(rootView));
        // Not handed to the fragment: showGrades puts its own adapter on the activity's pager,
        // which destroys that fragment, and the fragment cancels its call when its view goes.
        return activeCall;
    }

    @Override
    public void refresh(View rootView) {
        AppConfigHandler appConfigHandler = new AppConfigHandler();
        HttpUrl requestUrl = HttpUrl.parse(appConfigHandler.resolveKey("grades") + "grades");

        showGrades(rootView, fetchCachedGrades(rootView.getContext(), requestUrl));
    }

    @Override
    public void filter(String query) {
        EndpointHelper.filter(this, query);
    }

    @Override
    public void onDataChanged(Object data, Context context) {
        EndpointHelper.onDataChanged(this, data, context);
    }
}
