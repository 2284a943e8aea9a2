/*
 * Lists the planning events for today and tomorrow under sticky date headers. load reads the
 * locally stored planning into cachedResponse and then queues a Retrofit request. On success the
 * callback sends the new body to processResponse; on an error status or a failure it falls back to
 * the stored planning with a "d MMM" update label. processResponse sorts the events and splits
 * each into a today row and a tomorrow row clipped to that day, then passes them to showList for
 * fresh data or to showItems for stored data. Both display methods rebuild the adapter and header
 * decoration on the UI thread, and onDataChanged later relies on the rootView and adapter they
 * leave behind.
 */
package com.melvonor.melvonor.endpoint.comingup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.comingup.sticky.ComingUpAdapter;
import com.melvonor.melvonor.endpoint.comingup.sticky.HeaderAdapter;
import com.melvonor.melvonor.endpoint.comingup.sticky.StickyHeaderBuilder;
import com.melvonor.melvonor.endpoint.comingup.sticky.StickyHeaderItemDecoration;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.job.PlanningUpdater;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.DateRangeChecker;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ComingUpSection implements Endpoint<PlanningEndpoint> {
    /**
     * Set by load and read by onDataChanged; transient fields are skipped when the section is
     * serialized, so they must be set again after that.
     */
    private transient View rootView;
    private ComingUpAdapter adapter;
    private HeaderAdapter headerAdapter;
    /**
     * The decoration last added to the RecyclerView, kept so the next display removes it before
     * adding a new one and the headers are not drawn twice.
     */
    private StickyHeaderItemDecoration itemDecoration;
    /**
     * The planning stored locally before the request; when the request succeeds it is passed
     * together with the new body to PlanningUpdater, and that update is skipped if this is null.
     */
    private transient PlanningEndpoint cachedResponse;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_comingup);
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return context.getString(R.string.section_comingup);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    public Call<PlanningEndpoint> createCall(Context context, EndpointInterface endpointInterface) {
        return EndpointUtils.createCall(context, endpointInterface);
    }

    public Callback<PlanningEndpoint> createCallback(final View view) {
        return new Callback<PlanningEndpoint>() {
            @Override
            public void onResponse(Call<PlanningEndpoint> call, Response<PlanningEndpoint> response) {

                String lastUpdate;

                // A non-success status such as 404 or 500 is handled like a failure: the stored
                // planning for the same URL is shown instead of the body.
                if (response.isSuccessful()) {
                    if (cachedResponse != null) {
                        PlanningUpdater updater = new PlanningUpdater(view.getContext());
                        updater.update(cachedResponse, response.body());
                    }
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback, so processResponse runs in a later message on that thread, after
                    // PlanningUpdater.update has returned.
                    Handler handler = new Handler();
                    handler.post(() -> {
                        processResponse(view, response.body().getResponse(), response.body().getTimestamp(), false);
                    });
                } else {
                    // Stored planning is looked up by the URL of the request that was actually
                    // sent.
                    PlanningEndpoint fetch = PlanningEndpoint.fetchPlanning(view.getContext(), call.request().url());

                    String timestamp = fetch.getTimestamp();
                    try {
                        // The timestamp must match "yyyy-MM-dd HH:mm:ss Z", a time followed by an
                        // offset such as +0100, and is reduced to the day and the short month
                        // name; a string that does not parse becomes the localized "unknown" text.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(timestamp);
                        lastUpdate = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
                    } catch (ParseException exception) {
                        lastUpdate = view.getContext().getText(R.string.unknown).toString();
                    }

                    // Not cached response
                    if (fetch.getResponse().equals(new ArrayList<PlanningResponse>())) {
                        List<PlanningResponse> planningResponseList = new ArrayList<>();
                        List<String> dateList = new ArrayList<>();
                        List<String> titleList = new ArrayList<>();
                        showItems(view, planningResponseList, dateList, titleList, lastUpdate);
                    } else {
                        processResponse(view, fetch.getResponse(), lastUpdate, true);
                    }
                }
                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                FragmentNavigator fragmentNavigator = new FragmentNavigator();
                // Passes whether the response succeeded; onFailure below always passes false.
                fragmentNavigator.setupSwipeRefresh(swipeRefreshLayout, response.isSuccessful());
            }

            @Override
            public void onFailure(Call<PlanningEndpoint> call, Throwable t) {
                String lastUpdate;
                // A request that got no response at all falls back to stored planning in the same
                // way as an error status.
                PlanningEndpoint fetch = PlanningEndpoint.fetchPlanning(view.getContext(), call.request().url());
                String timestamp = fetch.getTimestamp();

                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(timestamp);
                    lastUpdate = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
                } catch (ParseException exception) {
                    lastUpdate = view.getContext().getText(R.string.unknown).toString();
                }

                // Not cached response
                if (fetch.getResponse().equals(new ArrayList<PlanningResponse>())) {
                    List<PlanningResponse> planningResponseList = new ArrayList<>();
                    List<String> dateList = new ArrayList<>();
                    List<String> titleList = new ArrayList<>();
                    showItems(view, planningResponseList, dateList, titleList, lastUpdate);
                } else {
                    processResponse(view, fetch.getResponse(), lastUpdate, true);
                }
                SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
                FragmentNavigator fragmentNavigator = new FragmentNavigator();
                fragmentNavigator.setupSwipeRefresh(swipeRefreshLayout, false);
            }
        };
    }

    /**
     * The day of the calendar in its own zone, counted from 1970-01-01, so that days compare
     * across the end of a year, where DAY_OF_YEAR starts again at 1.
     */
    private static long day(Calendar calendar) {
        // Adding the zone's offset before dividing turns the instant into local clock time; 00:30
        // local in a zone one hour ahead of UTC is 23:30 UTC on the previous day, and adding
        // 3,600,000 ms moves it back into the local day.
        return TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()));
    }

    private void showItems(View view, List<PlanningResponse> planningResponseList, List<String> dateList, List<String> titleList, String lastUpdate) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // An empty list gets the "no coming up" text on a new line under the label, so both show
        // together.
        String finalLastUpdateSimple = lastUpdate;
        if (planningResponseList.isEmpty()) {
            finalLastUpdateSimple = lastUpdate + "\n" + view.getContext().getString(R.string.no_coming_up);
        }
        String finalLastUpdate = finalLastUpdateSimple;
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                adapter = new ComingUpAdapter(planningResponseList, DimensionUtils.DEFAULT_STYLE, finalLastUpdate, view.getContext());
                headerAdapter = new HeaderAdapter(dateList, titleList, DimensionUtils.DEFAULT_STYLE);
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }

                StickyHeaderBuilder builder = new StickyHeaderBuilder();
                builder.setAdapter(adapter);
                builder.setRecyclerView(recyclerView);
                builder.setHeaderAdapter(headerAdapter);
                itemDecoration = builder.build();
                recyclerView.addItemDecoration(itemDecoration);
                // The Handler is created on the UI thread, so the new adapter is attached there
                // 100 ms after the fresh decoration is added.
                new Handler().postDelayed(() -> recyclerView.setAdapter(adapter), 100);
            }
        });
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call call) {
        AppConfigHandler appConfigHandler = new AppConfigHandler();
        String baseUrl = appConfigHandler.resolveKey("planning");
        OkHttpClient client = NetworkUtils.createClient(view.getContext().getApplicationContext(), "planning");
        rootView = view;
        // The "planning" base key with "planning" appended; refresh builds the same URL to read
        // stored planning.
        HttpUrl url = HttpUrl.parse(appConfigHandler.resolveKey("planning") + "planning");
        // Read before the request goes out, so onResponse can hand both the old and the new
        // planning to PlanningUpdater.
        cachedResponse = PlanningEndpoint.fetchPlanning(view.getContext(), url);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EndpointInterface service = retrofit.create(EndpointInterface.class);

        Call<PlanningEndpoint> planningCall = createCall(view.getContext().getApplicationContext(), service);
        // The callback draws into the view passed to this load, and the returned Call lets the
        // caller cancel the request.
        planningCall.enqueue(createCallback(rootView));
        return planningCall;
    }

    @Override
    public void refresh(View view) {
        // Shows stored planning without any request; isCached is false, so the display goes
        // through showList and its empty, offline and online styles.
        Handler handler = new Handler();
        handler.post(() -> {
            HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey("planning") + "planning");
            processResponse(view, PlanningEndpoint.fetchPlanning(view.getContext(), url).getResponse(), PlanningEndpoint.fetchPlanning(view.getContext(), url).getTimestamp(), false);
        });
    }

    /**
     * Relies on an earlier display having set the adapter, since its view type at position 0 is
     * read. A plain item row there (the online list) redraws as fresh data. Otherwise the
     * timestamp label is prefixed with the "last update" text and shown as cached data.
     */
    @Override
    public void onDataChanged(Object data, Context context) {
        if (rootView != null) {
            PlanningEndpoint planningEndpoint = (PlanningEndpoint) data;
            if (adapter.getItemViewType(0) == DimensionUtils.LIST_STYLE) {
                processResponse(rootView, planningEndpoint.getResponse(), planningEndpoint.getTimestamp(), false);
            } else {
                String lastUpdate;
                String timestamp = planningEndpoint.getTimestamp();
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(timestamp);
                    lastUpdate = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
                    // The label becomes the localized "last update" text, a space and the day with
                    // the short month name.
                    lastUpdate = rootView.getContext().getText(R.string.last_update) + " " + lastUpdate;
                } catch (ParseException exception) {
                    lastUpdate = rootView.getContext().getText(R.string.last_update) + " " + rootView.getContext().getText(R.string.unknown);
                }

                if (planningEndpoint.getResponse().equals(new ArrayList<PlanningResponse>())) {
                    List<PlanningResponse> planningResponseList = new ArrayList<>();
                    List<String> dateList = new ArrayList<>();
                    List<String> titleList = new ArrayList<>();
                    showItems(rootView, planningResponseList, dateList, titleList, lastUpdate);
                } else {
                    processResponse(rootView, planningEndpoint.getResponse(), lastUpdate, true);
                }
            }
        }
    }

    @Override
    public String getAnalyticsName(Context context) {
        if (new DefaultContextHandler().isEnabled(context)) {
            return context.getString(R.string.countly_dashboard_planning);
        }
        return null;
    }

    /**
     * The timestamp is not parsed here; it is passed on unchanged as the label text for showList
     * or showItems.
     */
    private void processResponse(View view, List<PlanningResponse> response, String timestamp, boolean isCached) {

        // Format
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        // Sorts the given list in place by start instant, and by end instant when starts are
        // equal; the offset in each string fixes the instant whatever zone the calendars use, and
        // a pair with an unparseable date compares as equal.
        Collections.sort(response, (o1, o2) -> {
            try {
                //get the start calendar
                Calendar calDtstart1 = Calendar.getInstance(TimeZone.getTimeZone(o1.getTimezone()));
                calDtstart1.setTimeInMillis(simpleDateFormat.parse(o1.getDtstart()).getTime());

                Calendar calDtstart2 = Calendar.getInstance(TimeZone.getTimeZone(o2.getTimezone()));
                calDtstart2.setTimeInMillis(simpleDateFormat.parse(o2.getDtstart()).getTime());

                //get the end calendar
                Calendar calDtend1 = Calendar.getInstance(TimeZone.getTimeZone(o1.getTimezone()));
                calDtend1.setTimeInMillis(simpleDateFormat.parse(o1.getDtend()).getTime());

                Calendar calDtend2 = Calendar.getInstance(TimeZone.getTimeZone(o2.getTimezone()));
                calDtend2.setTimeInMillis(simpleDateFormat.parse(o2.getDtend()).getTime());

                int status = Long.compare(calDtstart1.getTimeInMillis(), calDtstart2.getTimeInMillis());

                return status == 0 ? Long.compare(calDtend1.getTimeInMillis(), calDtend2.getTimeInMillis()) : status;
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        });

        List<PlanningResponse> planningResponseList = new ArrayList<>();
        List<String> dateList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        List<PlanningResponse> planningResponseTomorrowList = new ArrayList<>();
        List<String> dateTomorrowList = new ArrayList<>();
        List<String> titleTomorrowList = new ArrayList<>();
        // "Now" is taken in each event's own time zone. An event is kept when today or tomorrow
        // lies between its start and end days. For example, if today is day
        // 100, an event spanning days 99 to 101 gets both a today entry and a tomorrow entry,
        // while an event on day 101 only gets just a tomorrow entry.
        for (PlanningResponse planningResponse : response) {
            try {
                // calendar is the current moment in the event's zone; endOfDay is the last
                // millisecond of the next day in that zone, so day(endOfDay) is tomorrow's day
                // number.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(planningResponse.getTimezone()));
                Calendar endOfDay = (Calendar) calendar.clone();
                endOfDay.add(Calendar.DAY_OF_YEAR, 1);
                endOfDay.set(Calendar.HOUR_OF_DAY, 23);
                endOfDay.set(Calendar.MINUTE, 59);
                endOfDay.set(Calendar.SECOND, 59);
                endOfDay.set(Calendar.MILLISECOND, 999);

                Calendar dtstart = (Calendar) calendar.clone();
                Calendar dtend = (Calendar) calendar.clone();

                // The formatter takes the event's zone so the clipped start and end strings below
                // are written in that zone; the sort has already run, and the offset in each
                // string keeps parsing correct whatever zone is set.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(planningResponse.getTimezone()));

                dtstart.setTimeInMillis(simpleDateFormat.parse(planningResponse.getDtstart()).getTime());
                dtend.setTimeInMillis(simpleDateFormat.parse(planningResponse.getDtend()).getTime());

                if (day(calendar) >= day(dtstart) && day(calendar) <= day(dtend) ||
                        day(calendar) + 1 >= day(dtstart) && day(calendar) + 1 <= day(dtend)) {
                    SimpleDateFormat formatterNewSimpleDateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
                    formatterNewSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(planningResponse.getTimezone()));

                    // An event that has started by today gets a today header; one that starts
                    // tomorrow skips to the tomorrow check.
                    if (day(calendar) >= day(dtstart)) {
                        titleList.add(view.getContext().getResources().getString(R.string.today));
                        dateList.add(formatterNewSimpleDateFormat.format(calendar.getTime()));

                        // A clone is changed, not the original, so one event can appear as both a
                        // today row and a tomorrow row with different clipped times.
                        PlanningResponse newPlanningResponse = planningResponse.clone();

                        // An event that began before today shows today's row from midnight, and
                        // one that ends after today shows it up to 23:59:59.999; with today at day
                        // 100, an event from day 99 to 101 shows as 00:00 to 23:59 today.
                        if (day(calendar) > day(dtstart)) {
                            Calendar date = Calendar.getInstance();
                            date.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);
                            date.set(Calendar.MILLISECOND, 0);

                            newPlanningResponse.dtstart = simpleDateFormat.format(date.getTime());
                        }

                        if (day(calendar) < day(dtend)) {
                            Calendar date = Calendar.getInstance();
                            date.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                            date.set(Calendar.HOUR_OF_DAY, 23);
                            date.set(Calendar.MINUTE, 59);
                            date.set(Calendar.SECOND, 59);
                            date.set(Calendar.MILLISECOND, 999);

                            newPlanningResponse.dtend = simpleDateFormat.format(date.getTime());
                        }

                        // An event starting today is listed only when DateRangeChecker.isInRange
                        // accepts the current time; one that started earlier is always listed, so
                        // each today header has its row.
                        if (day(calendar) == day(dtstart)) {
                            if (new DateRangeChecker().isInRange(calendar, dtstart, dtend)) {
                                planningResponseList.add(newPlanningResponse);
                            }
                        } else {
                            planningResponseList.add(newPlanningResponse);
                        }
                    }
                    // Tomorrow
                    if (day(endOfDay) <= day(dtend)) {
                        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone(planningResponse.getTimezone()));
                        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                        titleTomorrowList.add(view.getContext().getResources().getString(R.string.tomorrow));
                        dateTomorrowList.add(formatterNewSimpleDateFormat.format(tomorrow.getTime()));
                        PlanningResponse newPlanningResponse = planningResponse.clone();

                        // The same clipping as for today, against tomorrow's date taken from
                        // endOfDay: with today at day 100, an event from day 100 to 102 becomes
                        // 00:00 to 23:59:59.999 tomorrow.
                        if (day(endOfDay) > day(dtstart)) {
                            Calendar date = Calendar.getInstance();
                            date.set(endOfDay.get(Calendar.YEAR), endOfDay.get(Calendar.MONTH), endOfDay.get(Calendar.DAY_OF_MONTH));
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);
                            date.set(Calendar.MILLISECOND, 0);

                            newPlanningResponse.dtstart = simpleDateFormat.format(date.getTime());
                        }

                        if (day(endOfDay) < day(dtend)) {
                            Calendar date = Calendar.getInstance();
                            date.set(endOfDay.get(Calendar.YEAR), endOfDay.get(Calendar.MONTH), endOfDay.get(Calendar.DAY_OF_MONTH));
                            date.set(Calendar.HOUR_OF_DAY, 23);
                            date.set(Calendar.MINUTE, 59);
                            date.set(Calendar.SECOND, 59);
                            date.set(Calendar.MILLISECOND, 999);

                            newPlanningResponse.dtend = simpleDateFormat.format(date.getTime());
                        }

                        planningResponseTomorrowList.add(newPlanningResponse);
                    }
                }
            } catch (ParseException exception) {
                // An event whose dates do not parse is left out, and the other events are still
                // listed.
                exception.printStackTrace();
            }
        }

        // Tomorrow entries are appended after all today entries, so every today row comes first,
        // and each group keeps the sorted start order.
        titleList.addAll(titleTomorrowList);
        dateList.addAll(dateTomorrowList);

        planningResponseList.addAll(planningResponseTomorrowList);

        // Stored data, marked by isCached, goes to showItems with the prepared label; fresh data
        // goes to showList, which chooses styles by emptiness and connectivity.
        if (isCached) {
            showItems(view, planningResponseList, dateList, titleList, timestamp);
        } else {
            showList(view, planningResponseList, dateList, titleList, timestamp);
        }
    }

    /**
     * lastUpdate is the header label text. An empty list gets the alt style
     * with the "no coming up" text. When offline, the default style with the label is used. When
     * online, the adapters' own defaults apply.
     */
    private void showList(View view, List<PlanningResponse> planningResponseList, List<String> dateList, List<String> titleList, String lastUpdate) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                if (planningResponseList.isEmpty()) {
                    adapter = new ComingUpAdapter(planningResponseList, DimensionUtils.ALT_STYLE, view.getContext().getString(R.string.no_coming_up), view.getContext());
                    headerAdapter = new HeaderAdapter(dateList, titleList, DimensionUtils.ALT_STYLE);
                } else {
                    if (!NetworkUtils.isConnected(view.getContext())) {
                        adapter = new ComingUpAdapter(planningResponseList, DimensionUtils.DEFAULT_STYLE, lastUpdate, view.getContext());
                        headerAdapter = new HeaderAdapter(dateList, titleList, DimensionUtils.ALT_STYLE);
                    } else {
                        adapter = new ComingUpAdapter(planningResponseList, view.getContext());
                        headerAdapter = new HeaderAdapter(dateList, titleList);
                    }
                }

                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }

                StickyHeaderBuilder builder = new StickyHeaderBuilder();
                builder.setAdapter(adapter);
                builder.setRecyclerView(recyclerView);
                builder.setHeaderAdapter(headerAdapter);
                itemDecoration = builder.build();
                recyclerView.addItemDecoration(itemDecoration);
                // As in showItems, the adapter is attached 100 ms after the new decoration is in
                // place.
                new Handler().postDelayed(() -> recyclerView.setAdapter(adapter), 100);
            }
        });
    }

    @Override
    public void filter(String query) {
        // Filtering is passed to EndpointHelper, though isSearchable returns false for this
        // section, so hosts that check it offer no search here.
        EndpointHelper.filter(this, query);
    }
}
