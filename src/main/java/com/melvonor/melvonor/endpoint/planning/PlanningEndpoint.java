/*
 * Models the planning payload that Gson reads (school, state, event list, availability flag,
 * timestamp) and also drives the planning screen. load reads the cached copy through
 * fetchPlanning, then builds a Retrofit client and enqueues a call. That call's callback passes
 * the cached and new data to PlanningUpdater.update and renders through applyData; on failure or a
 * non-2xx reply it falls back to showStatus with the cache. Each render of a single day filters
 * events with filterEventsForDay and hands them to showEvents, while setupCalendar marks every day
 * an event covers. selectedDate is shared across these paths, so refresh, onDataChanged and the
 * callback all redraw the day last picked in the calendar. Tapping an event builds an Intent for
 * PlanningDetailActivity and starts it after an icon cross-fade.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.endpoint.planning.job.PlanningUpdater;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;
import com.melvonor.appschov2.essec.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.gouvinb.dayview.DayView;
import com.melvonor.gouvinb.dayview.DayViewEvent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class which describes and manages a planning in the app
 */
public class PlanningEndpoint implements Endpoint<PlanningEndpoint> {

    public static final Integer titleRes = R.string.section_planning;
    /**
     * Format for every date string parsed here (event start and end, timestamp, selectedDate); the
     * trailing Z expects a numeric offset such as +0100, and a string without it fails to parse.
     */
    private static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss Z";
    /**
     * Static, so it is shared by every instance; applyData dismisses it before drawing events, and
     * each status message replaces it.
     */
    public static Snackbar currentSnackbar;
    @Expose
    @SerializedName("school")
    public String school;
    @Expose
    @SerializedName("response")
    public List<PlanningResponse> response;
    @Expose
    @SerializedName("state")
    public String state;
    /**
     * A null value, whether the JSON lacks the key or the object was built empty, is treated as
     * available by isPlanningAvailable.
     */
    @Expose
    @SerializedName("planning_available")
    public Boolean planningAvailable;
    /**
     * Parsed with DATE_PATTERN to show the last update as "d MMM"; text that does not match falls
     * back to a default label.
     */
    @Expose
    @SerializedName("timestamp")
    public String timestamp;
    /**
     * Set in load so onDataChanged can redraw. Transient keeps it out of Gson serialization.
     */
    private transient View rootView;
    /**
     * Empty means no day has been picked and redraws use the current date; otherwise it holds a
     * DATE_PATTERN string written by the calendar click interceptor.
     */
    private String selectedDate = "";
    /**
     * Transient keeps the bitmaps out of Gson, which cannot build an adapter for Bitmap.
     */
    private transient Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * The planning read from cache in load, or the one pushed in through onDataChanged; the
     * network callback passes it to PlanningUpdater as the old data.
     */
    private transient PlanningEndpoint cachedData;
    /**
     * Starts at construction time, so a cell tap within 500 ms of building this object is ignored
     * by the debounce in showEvents.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Returns "" instead of null, so callers can compare or parse without a null check.
     */
    public String getState() {
        return (state == null) ? "" : state;
    }

    public String getTimestamp() {
        return (timestamp == null) ? "" : timestamp;
    }

    /**
     * Compares only the five serialized fields; rootView, selectedDate, the bitmap cache,
     * cachedData and lastClickTime play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || PlanningEndpoint.class != o.getClass()) {
            return false;
        }

        PlanningEndpoint that = (PlanningEndpoint) o;

        if (school != null ? !school.equals(that.school) : that.school != null) {
            return false;
        }
        if (state != null ? !state.equals(that.state) : that.state != null) {
            return false;
        }

        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) {
            return false;
        }

        if (response != null ? !response.equals(that.response) : that.response != null) {
            return false;
        }

        return planningAvailable != null ? planningAvailable.equals(that.planningAvailable) : that.planningAvailable == null;
    }

    @Override
    public String toString() {
        return "PlanningEndpoint{" +
                "school='" + school + '\'' +
                ", state='" + state + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", response=" + response +
                ", planningAvailable=" + planningAvailable +
                '}';
    }

    /**
     * Renders the full weekday, day, month name and year in the device locale and upper-cases the
     * first letter; nothing happens when no Activity can be found for the context.
     */
    private static void updateTitle(Context context, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
        Activity activity = DimensionUtils.getActivity(context);
        if (activity != null) {
            activity.setTitle(DimensionUtils.capitalizeFirst(simpleDateFormat.format(date.getTime())));
        }
    }

    /**
     * Returns a fresh empty list when the field is null, so isEmpty and iteration work on an
     * object built without JSON.
     */
    public List<PlanningResponse> getResponse() {
        return (response == null) ? new ArrayList<PlanningResponse>() : response;
    }

    /**
     * Year and day of year in one number, so that days compare across a new year.
     */
    private static int dayKey(Calendar calendar) {
        // Day 365 of year Y gives Y*1000+365, and day 1 of Y+1 gives Y*1000+1001, so the later day
        // still compares greater; DAY_OF_YEAR never exceeds 366, so two days never share a key.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Keeps an event when the given day falls between its start and end days, so a
     * multi-day event shows on every day it spans. Start and end are read in the event's own time
     * zone. A parse failure stops the loop, and the events collected so far are still returned.
     */
    private static Collection<PlanningResponse> filterEventsForDay(List<PlanningResponse> planningResponses, Calendar calendar) {
        Collection<PlanningResponse> events = new ArrayList<>();
        // One parser serves the whole loop; each string carries its own offset, so the parsed
        // instant does not depend on the device zone.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try {
            for (PlanningResponse response : planningResponses) {
                // Only the day fields depend on the zone: an instant at 23:30 UTC is day n in UTC
                // but day n+1 in a zone two hours ahead. An unknown zone ID makes
                // TimeZone.getTimeZone return GMT.
                Calendar dateStart = Calendar.getInstance(TimeZone.getTimeZone(response.getTimezone()));
                dateStart.setTimeInMillis(format.parse(response.getDtstart()).getTime());

                Calendar dateEnd = Calendar.getInstance(TimeZone.getTimeZone(response.getTimezone()));
                dateEnd.setTimeInMillis(format.parse(response.getDtend()).getTime());

                // Both bounds are inclusive, so an event from day n 22:00 to day n+1 00:00 is kept
                // for both days. The passed calendar stays in its own zone, usually the device
                // zone.
                if (dayKey(calendar) >= dayKey(dateStart) &&
                        dayKey(calendar) <= dayKey(dateEnd)) {
                    events.add(response);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Reads the raw JSON cached under this URL and the "planning" key; when nothing is cached or
     * the JSON is malformed, it returns a new empty PlanningEndpoint, which counts as available
     * with no events.
     */
    public static PlanningEndpoint fetchPlanning(Context context, HttpUrl url) {
        String res = CacheStore.readResponse(context, url, "planning");
        PlanningEndpoint planning;
        try {
            planning = (res != null) ? new Gson().fromJson(res, PlanningEndpoint.class) : new PlanningEndpoint();
        } catch (JsonSyntaxException e) {
            planning = new PlanningEndpoint();
        }
        return planning;
    }

    /**
     * Picks a status message. Unavailable maps to planning_unavailable, and no events maps to
     * no_event_planning. Otherwise today's events are drawn and message 0 stays, which shows the
     * last-update time. A null planning also keeps 0.
     */
    private void showStatus(View root, PlanningEndpoint planningEndpoint, String timestamp) {
        int currentMessage = 0;
        if (planningEndpoint != null) {
            if (!planningEndpoint.isPlanningAvailable()) {
                currentMessage = R.string.planning_unavailable;
            } else if (planningEndpoint.getResponse().isEmpty()) {
                currentMessage = R.string.no_event_planning;
            } else {
                try {
                    setupCalendar(root, planningEndpoint.getResponse(), new Date());
                    showEvents(root, filterEventsForDay(planningEndpoint.getResponse(), Calendar.getInstance()), new Date());
                } catch (ClassCastException e) {
                    Log.e("PlanningEndpoint", "applyData: " + e.getMessage());
                }
            }
        }
        // Message 0 shows "last update" plus the timestamp as "d MMM", or the unknown label when
        // the timestamp does not parse.
        if (currentMessage == 0) {
            String dateText = root.getContext().getText(R.string.unknown).toString();
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                Date date = simpleDateFormat.parse(timestamp);
                simpleDateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                dateText = simpleDateFormat.format(date);
            } catch (ParseException ignored) {
            }
            currentSnackbar = DimensionUtils.showSnackbar(root, root.getContext().getText(R.string.last_update) + " " + dateText);
        } else {
            currentSnackbar = DimensionUtils.showSnackbar(root, currentMessage);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_planning);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return context.getString(R.string.section_planning);
    }

    /**
     * Both outcomes end by stopping and disabling the pull-to-refresh spinner through a post on
     * the view, so the spinner is always left off after a request.
     */
    public Callback<PlanningEndpoint> createCallback(final View root) {
        return new Callback<PlanningEndpoint>() {
            @Override
            public void onResponse(Call<PlanningEndpoint> call, Response<PlanningEndpoint> response) {
                if (response.isSuccessful()) {
                    PlanningEndpoint newData = response.body();
                    // On the first load cachedData is whatever fetchPlanning returned, which is
                    // never left null there, so the update runs even when the cache was empty.
                    if (cachedData != null) {
                        new PlanningUpdater(root.getContext()).update(cachedData, newData);
                    }
                    // A non-empty selectedDate redraws the picked day; if it fails to parse, only
                    // the stack trace is printed and nothing is drawn.
                    if (!selectedDate.equals("")) {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                            applyData(root, response.body(), simpleDateFormat.parse(selectedDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        applyData(root, response.body(), new Date());
                    }
                } else {
                    // Falls back to the cached copy, read once for the data and again for its
                    // timestamp.
                    showStatus(root, fetchPlanning(root.getContext(), call.request().url()), fetchPlanning(root.getContext(), call.request().url()).getTimestamp());
                }
                final SwipeRefreshLayout pullToRefresh = root.findViewById(R.id.swipe_to_refresh_planning);
                pullToRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);
                        pullToRefresh.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFailure(Call<PlanningEndpoint> call, Throwable t) {
                showStatus(root, fetchPlanning(root.getContext(), call.request().url()), fetchPlanning(root.getContext(), call.request().url()).getTimestamp());
                final SwipeRefreshLayout pullToRefresh = root.findViewById(R.id.swipe_to_refresh_planning);
                pullToRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);
                        pullToRefresh.setEnabled(false);
                    }
                });
            }
        };
    }

    /**
     * Every reader parses this with DATE_PATTERN, so other text makes those redraws skip drawing.
     */
    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Null defaults to true, so only an explicit false hides the planning.
     */
    public Boolean isPlanningAvailable() {
        return (planningAvailable != null) ? planningAvailable : true;
    }

    @Override
    public void filter(String contextId) {
        EndpointHelper.filter(this, contextId);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    public Call<PlanningEndpoint> requestPlanning(Context context, EndpointInterface endpointUrl) {
        return EndpointUtils.createCall(context, endpointUrl);
    }

    /**
     * The inputCall argument is replaced by a new request, and that request is returned. The cache
     * key url (base + "planning") must match the one built in refresh.
     */
    @Override
    public Call load(View root, Config config, Fragment fragment, Call inputCall) {

        AppConfigHandler handler = new AppConfigHandler();
        // Used as the Retrofit base URL, which Retrofit rejects with an IllegalArgumentException
        // unless it ends with "/".
        String endpointUrl = handler.resolveKey("planning");
        rootView = root;
        // HttpUrl.parse returns null for text that is not a valid http or https URL; this value
        // serves only as the cache key.
        HttpUrl url = HttpUrl
                .parse(handler.resolveKey("planning") + "planning");

        // Read before the request goes out, so the callback can hand the previous data and the new
        // data to PlanningUpdater.
        cachedData = fetchPlanning(root.getContext(), url);

        OkHttpClient client = NetworkUtils.createClient(root.getContext().getApplicationContext(), "planning");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpointUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EndpointInterface api = retrofit.create(EndpointInterface.class);

        // The call is built with the application context, so it holds no reference to the
        // Activity.
        inputCall = requestPlanning(root.getContext().getApplicationContext(), api);
        inputCall.enqueue(createCallback(root));

        return inputCall;
    }

    @Override
    public void refresh(View root) {
        // Redraws from the cache only and sends no request.
        AppConfigHandler handler = new AppConfigHandler();
        HttpUrl url = HttpUrl
                .parse(handler.resolveKey("planning") + "planning");
        // Same selectedDate rule as in the callback: an unparsable value skips the redraw.
        if (!selectedDate.isEmpty()) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                applyData(root, fetchPlanning(root.getContext(), url), simpleDateFormat.parse(selectedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            applyData(root, fetchPlanning(root.getContext(), url), new Date());
        }
    }

    /**
     * Does nothing until load has set rootView. The data must be a PlanningEndpoint, or the cast
     * throws ClassCastException; null data only toggles the spinner.
     */
    @Override
    public void onDataChanged(Object data, Context context) {
        if (rootView != null) {
            final SwipeRefreshLayout pullToRefresh = rootView.findViewById(R.id.swipe_to_refresh_planning);
            pullToRefresh.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.setRefreshing(true);
                    pullToRefresh.setEnabled(true);
                }
            });
            if (data != null) {
                cachedData = (PlanningEndpoint) data;
                if (!selectedDate.equals("")) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                        applyData(rootView, cachedData, simpleDateFormat.parse(selectedDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    applyData(rootView, cachedData, new Date());
                }
            }
            // Posted runnables run in the order they were posted, so the spinner always ends
            // hidden and disabled, even though both posts are queued around the redraw.
            pullToRefresh.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.setRefreshing(false);
                    pullToRefresh.setEnabled(false);
                }
            });
        }
    }

    /**
     * The date picks the day to show and the calendar selection. With no events, or when the
     * planning is unavailable, only a snackbar is shown and the day view and calendar keep their
     * previous content.
     */
    private void applyData(View root, PlanningEndpoint planningEndpoint, Date date) {

        if (planningEndpoint.isPlanningAvailable()) {
            if (!planningEndpoint.getResponse().isEmpty()) {
                // The old message is dismissed only on this branch; the branches below replace it
                // with a new one.
                if (currentSnackbar != null) {
                    currentSnackbar.dismiss();
                }
                try {
                    updateTitle(root.getContext(), date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    showEvents(root, filterEventsForDay(planningEndpoint.getResponse(), calendar), date);
                    setupCalendar(root, planningEndpoint.getResponse(), date);
                } catch (ClassCastException | NullPointerException e) {
                    Log.e("PlanningEndpoint", "applyData: " + e.getMessage());
                }

                // Offline, the events still show from cache, and a snackbar adds "no internet"
                // plus the last update as "d MMM". If the timestamp does not parse, only "no
                // internet" is shown.
                if (!NetworkUtils.isConnected(root.getContext())) {
                    String dateText = "NaN";
                    String statusText = root.getContext().getString(R.string.no_internet);
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                        Date lastUpdate = simpleDateFormat.parse(planningEndpoint.getTimestamp());
                        simpleDateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                        dateText = simpleDateFormat.format(lastUpdate);
                        statusText = root.getContext().getString(R.string.no_internet) + "\n" + root.getContext().getString(R.string.last_update) + " " + dateText;
                    } catch (ParseException e) {
                        statusText = root.getContext().getString(R.string.no_internet);
                    }
                    currentSnackbar = DimensionUtils.showSnackbar(root, statusText);
                }
            } else {
                currentSnackbar = DimensionUtils.showSnackbar(root, R.string.no_event_planning);
            }
        } else {
            // This branch shows no_event_information, whereas showStatus uses planning_unavailable
            // for the same flag.
            currentSnackbar = DimensionUtils.showSnackbar(root, R.string.no_event_information);
        }
    }

    /**
     * Builds one DayViewEvent per planning entry and sets the reference day, events, scroll
     * position and tap handling. A parse failure skips everything after it, including setEvents
     * and the click listener.
     */
    private void showEvents(final View root, Collection<PlanningResponse> events, final Date dateReference) {

        final DayView dayView = root.findViewById(R.id.day_view);
        dayView.setLayoutEvent(R.layout.dayview_event_layout);

        Collection<DayViewEvent> dayViewEvents = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try {
            for (final PlanningResponse response : events) {
                DayViewEvent event = new DayViewEvent();
                // These calendars use the device zone; the event's zone ID travels separately
                // through setTimeZone.
                Calendar dateStart = Calendar.getInstance();
                dateStart.setTimeInMillis(format.parse(response.getDtstart()).getTime());
                Calendar dateEnd = Calendar.getInstance();
                dateEnd.setTimeInMillis(format.parse(response.getDtend()).getTime());
                event.setDateStart(dateStart);
                event.setDateEnd(dateEnd);
                event.setTimeZone(response.getTimezone());
                event.setTitle(response.getSummary());
                // Content is the description line followed by the locations joined with commas, so
                // ["A","B"] gives "A,B\n". An empty description adds nothing.
                String content = "";
                if (!response.getDescription().isEmpty()) {
                    content += response.getDescription() + "\n";
                }
                if (!response.getLocations().isEmpty()) {
                    String localizations = "";
                    for (String locate : response.getLocations()) {
                        localizations += locate + ",";
                    }
                    content += localizations.substring(0, localizations.length() - 1) + "\n";
                }
                event.setContent(content);
                event.setFullTag(response);
                dayViewEvents.add(event);

                ImageLoader loader = new ImageLoader(root.getContext(), "", true);

                loader.downloadInto(ImageLoader.TargetFactory.createDownloadTarget("", bitmapCache));

            }

            dayView.setDateReference(dateReference);
            dayView.setEvents(dayViewEvents);

            Calendar calendar;
            // The scroll target is the start of the first event in the view's collection, shown in
            // that event's own zone.
            if (!events.isEmpty()) {
                dayView.setVisibility(View.VISIBLE);
                calendar = ((DayViewEvent) dayView.getDayViewEvents().toArray()[0]).getDateStart();
                calendar.setTimeZone(TimeZone.getTimeZone(((DayViewEvent) dayView.getDayViewEvents().toArray()[0]).getTimeZone()));
            } else {
                // With no events, the view scrolls to the current time today; for any other day it
                // scrolls to 8:00.
                calendar = Calendar.getInstance();
                Calendar reference = Calendar.getInstance();
                reference.setTime(dateReference);
                if (dayKey(reference) != dayKey(calendar)) {
                    // Another day than today opens at 8:00; today opens at the current hour.
                    calendar.set(Calendar.HOUR_OF_DAY, 8);
                    calendar.set(Calendar.MINUTE, 0);
                }
            }

            final Calendar scrollTime = calendar;
            // The no-argument Handler uses the calling thread's Looper, so the scroll runs only
            // after this method has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dayView.scrollTo(scrollTime);
                }
            });

            // A tap within 500 ms of the last accepted one is dropped, and only cells tagged with
            // a DayViewEvent open details.
            dayView.setOnCellClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    long currentTime = System.currentTimeMillis();
                    // Ignore clicks that follow the previous one within 500 ms
                    if (currentTime - lastClickTime >= 500) {
                        lastClickTime = currentTime;
                        // When the context handler is enabled, an analytics event is recorded
                        // before the detail screen opens.
                        if (view.getTag() != null && view.getTag() instanceof DayViewEvent) {
                            if (new DefaultContextHandler().isEnabled(view.getContext())) {
                                Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_planning_details));
                            }
                            DayViewEvent tag = (DayViewEvent) view.getTag();
                            // Portrait is sent as 1 and landscape as 2; any other value of the
                            // configuration leaves 0.
                            int orientation = 0;
                            switch (view.getContext().getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    orientation = 1;
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    orientation = 2;
                                    break;
                            }

                            Intent intent = new Intent(view.getContext(), PlanningDetailActivity.class);
                            fillEventIntent(dayView.getDateReference(), intent, tag);
                            intent.putExtra("orientation", orientation);
                            intent.putExtra("title_window", view.getContext().getString(R.string.details));
                            intent.putExtra("holder", false);
                            // The application context must be a Config to look up the campus icon;
                            // the cross-fade to that icon then starts the detail activity.
                            animateImage(view, intent, ContextCompat.getDrawable(view.getContext().getApplicationContext(),
                                    ((Config) view.getContext().getApplicationContext()).getCampusIcon(((PlanningResponse) tag.getFullTag()).getCampus().getId())));
                        }
                    }

                }

                // Fills the extras PlanningDetailActivity reads. The time shown is clamped to the
                // day being viewed.
                private void fillEventIntent(Calendar referenceDate, Intent intent, DayViewEvent tag) {

                    intent.putExtra("title", ((PlanningResponse) tag.getFullTag()).getSummary());
                    intent.putExtra("DESCRIPTION", ((PlanningResponse) tag.getFullTag()).getDescription());

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
                    SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

                    // Clamp the event start and end to the reference day
                    Calendar dateStart = tag.getDateStart();
                    // Example: an event from day n-1 20:00 to day n+1 10:00, viewed on day n,
                    // becomes "weekday, d month year\n00:00 - 23:59". Clones keep the event's own
                    // calendars unchanged.
                    if (dayKey(dateStart) < dayKey(referenceDate)) {
                        dateStart = (Calendar) referenceDate.clone();
                        dateStart.set(Calendar.DAY_OF_YEAR, referenceDate.get(Calendar.DAY_OF_YEAR));
                        dateStart.set(Calendar.HOUR_OF_DAY, 0);
                        dateStart.set(Calendar.MINUTE, 0);
                        dateStart.set(Calendar.SECOND, 0);
                        dateStart.set(Calendar.MILLISECOND, 0);
                    }
                    String initDate = simpleDateFormat.format(dateStart.getTime()) + "\n" + simpleDateFormatTime.format(dateStart.getTime());

                    Calendar dateEnd = tag.getDateEnd();
                    if (dayKey(dateEnd) > dayKey(referenceDate)) {
                        dateEnd = (Calendar) referenceDate.clone();
                        dateEnd.set(Calendar.DAY_OF_YEAR, referenceDate.get(Calendar.DAY_OF_YEAR));
                        dateEnd.set(Calendar.HOUR_OF_DAY, 23);
                        dateEnd.set(Calendar.MINUTE, 59);
                        dateEnd.set(Calendar.SECOND, 59);
                        dateEnd.set(Calendar.MILLISECOND, 999);
                    }
                    String endDate = simpleDateFormatTime.format(dateEnd.getTime());

                    intent.putExtra("TIME", initDate + " - " + endDate);

                    // The zone is set on the time formatter only after TIME has been built, so
                    // TIME uses the device zone and TIMEZONE shows the start time in the event's
                    // zone. This runs only when isValidTimezone returns false.
                    if (!EndpointUtils.isValidTimezone(((PlanningResponse) tag.getFullTag()).getTimezone())) {
                        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone(((PlanningResponse) tag.getFullTag()).getTimezone()));
                        intent.putExtra("TIMEZONE", root.getContext().getString(R.string.caution_msg, simpleDateFormatTime.format(dateStart.getTime())));
                    }

                    // Teachers are joined with ", " and the last two characters are cut, so
                    // ["X","Y"] gives "X, Y"; an empty list gives "".
                    String teachers = "";
                    for (String teacher : ((PlanningResponse) tag.getFullTag()).getTeachers()) {
                        teachers += teacher + ", ";
                    }
                    if (!teachers.isEmpty()) {
                        teachers = teachers.substring(0, teachers.length() - 2);
                    }
                    intent.putExtra("TEACHERS", teachers);

                    // LOCATIONS is added only when there is at least one location, so
                    // getStringExtra returns null for it otherwise.
                    if (!((PlanningResponse) tag.getFullTag()).getLocations().isEmpty()) {
                        StringBuilder localizations = new StringBuilder();
                        for (String locate : ((PlanningResponse) tag.getFullTag()).getLocations()) {
                            localizations.append(locate).append(", ");
                        }
                        intent.putExtra("LOCATIONS", localizations.substring(0, localizations.length() - 2));
                    }
                    intent.putExtra("CAMPUS_ID", ((PlanningResponse) tag.getFullTag()).getCampus().getId());
                    intent.putExtra("CAMPUS_NAME", ((PlanningResponse) tag.getFullTag()).getCampus().getName());
                    intent.putExtra("SYLLABUS", ((PlanningResponse) tag.getFullTag()).getUrls().getSyllabus());
                    intent.putExtra("WEBSITE", ((PlanningResponse) tag.getFullTag()).getUrls().getWebsite());
                    intent.putExtra("MATERIALS", ((PlanningResponse) tag.getFullTag()).getUrls().getMaterials());
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws ClassCastException when the context is not a PrivateActivity or when the first child
     * of the collapsing toolbar is not a CalendarPickerViewPager.
     */
    private void setupCalendar(final View root, final List<PlanningResponse> planningResponses, Date date) throws ClassCastException {
        final AppBarLayout appBar = ((PrivateActivity) root.getContext()).getAppBarLayout();
        CollapsingToolbarLayout collapsingToolbarLayout = appBar.findViewById(R.id.collapsing_toolbar_layout);
        final CalendarPickerViewPager calendarPickerViewPager = ((CalendarPickerViewPager) collapsingToolbarLayout.getChildAt(0));
        Collection<Date> eventsDate = new ArrayList<>();
        final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try {
            // Each event marks its start day and every following day up to its end day: from day n
            // 10:00 to day n+2 09:00 gives dates on n, n+1 and n+2, all at 10:00.
            for (PlanningResponse response : planningResponses) {
                Calendar dateStart = Calendar.getInstance();
                dateStart.setTimeInMillis(format.parse(response.getDtstart()).getTime());
                Calendar dateEnd = Calendar.getInstance();
                dateEnd.setTimeInMillis(format.parse(response.getDtend()).getTime());
                eventsDate.add(dateStart.getTime());
                while (dayKey(dateStart) < dayKey(dateEnd)) {
                    // Calendar is lenient by default, so day 366 of a 365-day year rolls over to
                    // day 1 of the next year and the loop crosses New Year.
                    dateStart.set(Calendar.DAY_OF_YEAR, dateStart.get(Calendar.DAY_OF_YEAR) + 1);
                    eventsDate.add(dateStart.getTime());
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Marks from earlier data are cleared before the new event dates are set.
        calendarPickerViewPager.reset();
        calendarPickerViewPager.setEventDates(eventsDate);

        // A tap on a day stores that day in selectedDate, redraws its events and the title, and
        // collapses the app bar with animation only when the day has events.
        calendarPickerViewPager.setCellClickInterceptor(new CalendarPickerViewPager.CellClickInterceptor() {
            @Override
            public boolean interceptClick(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                selectedDate = format.format(date);
                Collection<PlanningResponse> eventsThisDay = filterEventsForDay(planningResponses, calendar);
                showEvents(root, eventsThisDay, date);
                updateTitle(root.getContext(), date);
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                setSelectedDate(dateFormat.format(date));
                if (!eventsThisDay.isEmpty()) {
                    appBar.setExpanded(false, true);
                }
                return false;
            }
        });

        calendarPickerViewPager.selectDate(date);
    }

    private void animateImage(View view, Intent intent, Drawable icon) {
        AppCompatImageView imageView = view.findViewById(R.id.image_planning);
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{view.getBackground(), icon});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // The cross-fade takes the medium animation time, and the activity starts after the
        // shorter one; the runnable also clears the image later.
        view.postDelayed(new PlanningTransitionRunnable(this, view, intent, imageView), view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));

    }
}
