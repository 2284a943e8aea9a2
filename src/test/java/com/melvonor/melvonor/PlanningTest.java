/*
 * Robolectric tests that drive the planning screen end to end: each test logs in through
 * StandIn.login, opens the planning from the navigation menu, and waits until the refresh layout
 * is disabled and the calendar pager sits in the collapsing toolbar. The tests then read calendar
 * cells, the day timeline's event cells and dialogs by walking view trees. The StandIn rule serves
 * a per-test copy of data files over HTTP on a local port, so a test that rewrites or deletes a
 * file sees the app fetch the new content on its next call. setUp pins the default zone and clears
 * network state before anything runs, and tearDown restores the zone. Network calls are real, so
 * every wait polls the main looper through StandIn.await instead of idling once.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.melvonor.appschov2.essec.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.gouvinb.dayview.DayView;
import com.melvonor.gouvinb.dayview.DayViewEvent;
import com.melvonor.melvonor.endpoint.planning.PlanningDetailActivity;
import com.melvonor.melvonor.endpoint.planning.WebviewPlanning;
import com.melvonor.melvonor.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Planning (issue 5), as the student alice runs it against the API stand-in, whose
 * alice/planning.json has classes yesterday, today (Marketing Management, Corporate Finance),
 * tomorrow (Data Analytics, Career Workshop) and in three days.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanningTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * TimeZone.setDefault is process-wide, so the zone found before the test is kept here for
     * tearDown to put back.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // The classes are given in Paris time; days and hours are read in the device's zone.
        zone = TimeZone.getDefault();
        // Set before openPlanning, so day(), title() and the app all read days and hours in the
        // same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // One app process a test: forget the HTTP clients (and their context) of the test before.
        NetworkUtils.clearNetworkState(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Also undoes the afternoon zone that emptyDaysOpenAtEightAndTodayAtTheCurrentHour sets
        // over the Paris one.
        TimeZone.setDefault(zone);
    }

    /**
     * Builds the activity from the intent that login started, switches it to the planning, and
     * returns only once the planning has loaded.
     */
    private PrivateActivity openPlanning() {
        Intent next = StandIn.login("alice", "alice-pass");
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
        // Flags 0 run the planning item's action as if the user had picked it in the drawer.
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_planning, 0);
        awaitPlanning(activity);
        return activity;
    }

    /**
     * Fails with AssertionError if the planning has not loaded within StandIn.await's 15-second
     * limit.
     */
    private static void awaitPlanning(PrivateActivity activity) {
        StandIn.await(() -> {
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_to_refresh_planning);
            // The planning's answer ends by stopping and disabling the refresh layout.
            return swipe != null && !swipe.isEnabled() && calendar(activity) != null;
        });
    }

    /**
     * Returns null while the first child of the collapsing toolbar is not yet the calendar pager,
     * which awaitPlanning reads as not loaded.
     */
    private static CalendarPickerViewPager calendar(Activity activity) {
        ViewGroup collapsing = activity.findViewById(R.id.collapsing_toolbar_layout);
        return collapsing.getChildAt(0) instanceof CalendarPickerViewPager ? (CalendarPickerViewPager) collapsing.getChildAt(0) : null;
    }

    /**
     * Keeps the current time of day and moves by calendar days in the default zone; DAY_OF_YEAR
     * rolls over month and year ends, so day(1) on a month's last day lands on the next month's
     * first.
     */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar.getTime();
    }

    /** The day cell of this date in its own month's page. */
    private static com.squareup.timessquare.CalendarCellView cell(Activity activity, Date date) throws Exception {
        // Compares by calendar day only: a cell dated at midnight and day(0) taken mid-afternoon
        // both format to the same eight-digit key.
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        List<View> views = new ArrayList<>();
        // The walk covers every month page of the pager, so the isCurrentMonth check below keeps a
        // neighbouring month's overflow day from matching first.
        collect(calendar(activity), views);
        for (View view : views) {
            if (view instanceof com.squareup.timessquare.CalendarCellView
                    && ((com.squareup.timessquare.CalendarCellView) view).isCurrentMonth() && view.getTag() != null) {
                // The tag's getDate is found and called by reflection; setAccessible lets the call
                // through even when the tag's class is not public.
                Method getDate = view.getTag().getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (key.format((Date) getDate.invoke(view.getTag())).equals(key.format(date))) {
                    return (com.squareup.timessquare.CalendarCellView) view;
                }
            }
        }
        // Reached when no laid-out page holds the date as a current-month cell.
        throw new AssertionError("no cell for " + date);
    }

    /**
     * A day with classes shows a "•" in its day-of-month text, so the mark is read from that text.
     */
    private static boolean marked(Activity activity, int offset) throws Exception {
        return cell(activity, day(offset)).getDayOfMonthTextView().getText().toString().contains("•");
    }

    /** The event cells of the timeline, each tagged with its event. */
    private static List<View> eventCells(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(R.id.day_view), views);
        // Everything in the day view whose tag is not a DayViewEvent is dropped, leaving only the
        // event cells.
        views.removeIf(view -> !(view.getTag() instanceof DayViewEvent));
        return views;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Titles come in collect's depth-first order, which the assertions compare as an ordered
        // list.
        for (View cell : eventCells(activity)) {
            titles.add(((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /**
     * Pre-order walk: a parent is added before its children, and children in index order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * Uses the default locale so it matches the activity title; the first letter is upper-cased,
     * so a locale that writes weekdays in lower case still matches.
     */
    private static String title(Date date) {
        String title = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(date);
        return title.substring(0, 1).toUpperCase(Locale.getDefault()) + title.substring(1);
    }

    /**
     * Advances the main looper's clock by millis, running every post that falls due in that
     * window.
     */
    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the event cell with this title and returns the detail screen it opens. */
    private static PlanningDetailActivity openDetail(PrivateActivity activity, String title) {
        // When two cells share the title, the last one found is tapped.
        View cell = null;
        for (View view : eventCells(activity)) {
            if (((TextView) view.findViewById(android.R.id.text1)).getText().toString().equals(title)) {
                cell = view;
            }
        }
        // Copied into an effectively final local for the lambda; the one-element array lets the
        // lambda hand back the started intent.
        View tapped = cell;
        Intent[] detail = new Intent[1];
        // Taps within 500 ms of the planning's creation are ignored (double-tap guard), so tap until one opens it.
        StandIn.await(() -> {
            tapped.performClick();
            // Each round moves the clock a full second, past the 500 ms guard, so a later tap is
            // no longer ignored.
            idle(1000);
            return (detail[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(PlanningDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        // The detail screen is built from the very intent the tap started, so it gets the event's
        // extras.
        return Robolectric.buildActivity(PlanningDetailActivity.class, detail[0]).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pass the dialog already seen, or null the first time; one whose message is still empty does
     * not count.
     */
    private static Dialog awaitDialog(Dialog before) {
        // The answer's dialog, not the loading one shown while the call runs
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void planningShowsTheMonthWithEventDaysAndTodaysEvents() throws Exception {
        PrivateActivity activity = openPlanning();

        // The title is today's date in the same form title() builds.
        assertEquals(title(new Date()), activity.getTitle().toString());
        assertTrue(cell(activity, new Date()).isSelected());
        // Yesterday, today, tomorrow and three days ahead have classes, so each cell carries the
        // mark; day(2) has none.
        assertTrue(marked(activity, -1) && marked(activity, 0) && marked(activity, 1) && marked(activity, 3));
        assertFalse(marked(activity, 2));
        assertEquals(List.of("Marketing Management", "Corporate Finance"), titles(activity));
    }

    @Test
    public void anotherDayShowsItsEvents() throws Exception {
        PrivateActivity activity = openPlanning();

        cell(activity, day(1)).performClick();
        // Lets the UI updates posted by the click run before the timeline is read.
        idle(100);

        assertEquals(List.of("Data Analytics", "Career Workshop"), titles(activity));
        assertEquals(title(day(1)), activity.getTitle().toString());
        assertTrue(cell(activity, day(1)).isSelected());
    }

    @Test
    public void anEventOpensItsDetailWithItsRows() {
        PlanningDetailActivity detail = openDetail(openPlanning(), "Corporate Finance");

        // The time row is the day's title, a line break, then start and end as hours and minutes
        // in the device's zone.
        assertEquals(title(new Date()) + "\n13:30 - 16:30", text(detail, R.id.time_text));
        assertEquals("Claire Dubois", text(detail, R.id.teachers_text));
        assertEquals("Room A105, Room N201", text(detail, R.id.locations_text));
        assertEquals("Cergy", text(detail, R.id.name_text));
        assertEquals("Case study: a leveraged buyout", text(detail, R.id.description_text));
        // Same zone as the device: no time-zone caution.
        assertEquals(View.GONE, detail.findViewById(R.id.timezone_row).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.website).getVisibility());
    }

    @Test
    public void syllabusShowsItsTextAndAMissingSyllabusSaysSo() throws Exception {
        PlanningDetailActivity detail = openDetail(openPlanning(), "Corporate Finance");

        detail.findViewById(R.id.syllabus).performClick();
        Dialog dialog = awaitDialog(null);
        TextView message = dialog.findViewById(android.R.id.message);
        // The message doubles as the failure text, so a mismatch shows what was displayed.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Corporate finance (FIN-2041)\nValuation"));
        // Its links are live.
        assertEquals("https://courses.example.edu/fin-2041/readings", message.getUrls()[0].getURL());

        // The school withdraws the syllabus: the next look says there is none.
        dialog.dismiss();
        // The server then has no syllabus file for the course, and the next request gets no
        // syllabus.
        Files.delete(standIn.data.resolve("common/syllabus/FIN-2041.json"));
        detail.findViewById(R.id.syllabus).performClick();
        // Passing the dismissed dialog keeps the first answer from being taken again.
        Dialog missing = awaitDialog(dialog);
        assertEquals(detail.getString(R.string.no_syllabus),
                ((TextView) missing.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void websiteOpensTheCoursePageWithItsSession() {
        PlanningDetailActivity detail = openDetail(openPlanning(), "Corporate Finance");

        detail.findViewById(R.id.website).performClick();
        Intent[] page = new Intent[1];
        // Polls until the click has recorded a started activity.
        StandIn.await(() -> (page[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WebviewPlanning.class.getName(), page[0].getComponent().getClassName());

        WebviewPlanning webview = Robolectric.buildActivity(WebviewPlanning.class, page[0]).setup().get();
        String url = page[0].getStringExtra("URL");
        // Any port is accepted because the rule's server takes a free one.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/campus/public/fin-2041\\.html"));
        assertEquals(url, Shadows.shadowOf((WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(detail.getString(R.string.action_website), webview.getTitle().toString());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("course_session=alice-7f3a9c"));

        // Back on its first page closes it.
        webview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, as a real key press delivers them.
        webview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(webview.isFinishing());
    }

    /** Leaving the planning takes its listener off the app bar, which the activity keeps: none pile up per visit. */
    @Test
    public void eachPlanningVisitLeavesNoListenerOnTheAppBar() throws Exception {
        PrivateActivity activity = openPlanning();
        // The listener list is a private field of AppBarLayout, read by reflection to count its
        // entries.
        Field listeners = AppBarLayout.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        idle(500);
        // The baseline is taken after one visit and departure; if a visit left its listener
        // behind, a baseline of 2 would read 3 after the second visit.
        int left = ((List<?>) listeners.get(activity.getAppBarLayout())).size();

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_planning, 0);
        awaitPlanning(activity);
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        idle(500);
        assertEquals(left, ((List<?>) listeners.get(activity.getAppBarLayout())).size());
    }

    @Test
    public void aChangedPlanningRaisesTheNoticeAndItsDialogListsTheChange() throws Exception {
        PrivateActivity activity = openPlanning();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first fill is no change.
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());

        // Tomorrow's Data Analytics moves to the afternoon.
        String planning = new String(Files.readAllBytes(standIn.data.resolve("alice/planning.json")), "UTF-8");
        // Tomorrow's class start and end strings become 14:00 and 17:00 in the data file.
        String moved = planning.replace("$DAY+1 09:00:00", "$DAY+1 14:00:00").replace("$DAY+1 12:00:00", "$DAY+1 17:00:00");
        // Were the strings absent, replace would change nothing and the rest would check no change
        // at all.
        assertNotEquals(planning, moved);
        standIn.write("alice/planning.json", moved);

        // Refresh from the toolbar.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The refresh item shows an action view, so the click goes to that view rather than to the
        // menu item.
        toolbar.getMenu().findItem(R.id.action_planning_refresh).getActionView().performClick();
        idle(2000);
        StandIn.await(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());

        Notification notice = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.planning_updated_title), Shadows.shadowOf(notice).getContentTitle().toString());
        // The notice's pending intent carries the intent it will start, read here to check its
        // target.
        Intent open = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), open.getComponent().getClassName());

        // Creating the activity shows the change dialog, which is then the latest dialog.
        Robolectric.buildActivity(DialogActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup movedList = dialog.findViewById(R.id.dialog_planning_moved_list);
        // Exactly one class moved; the added and removed sections below are hidden because nothing
        // else changed.
        assertEquals(1, movedList.getChildCount());
        assertEquals("Data Analytics", ((TextView) movedList.getChildAt(0).findViewById(R.id.planning_row_title)).getText().toString());
        assertTrue(((TextView) movedList.getChildAt(0).findViewById(R.id.planning_row_details)).getText().toString().contains("14:00 - 17:00"));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_planning_added).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_planning_removed).getVisibility());
    }

    /**
     * The timeline of a day without classes opens at 8:00 (not 20:00 after noon: the hour of day,
     * not the 12-hour field), and today's at the current hour (today is told by its day, not by
     * the identity of a Date). Run in a zone where it is now afternoon.
     */
    @Test
    public void emptyDaysOpenAtEightAndTodayAtTheCurrentHour() throws Exception {
        // Hours to add to UTC so the local hour becomes 15: at 10:xx UTC floorMod(5, 24) gives 5,
        // at 20:xx floorMod(-5, 24) gives 19.
        int offset = Math.floorMod(15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // Offsets over 12 wrap to negative, so 19 becomes -5; %+03d then writes a sign and two
        // digits, as in GMT-05:00 or GMT+05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        // The only class is six days out, so both today and day(2) are empty.
        standIn.write("alice/planning.json", "{\"state\":\"success\",\"timestamp\":\"$NOW\",\"response\":[{\"uid\":\"ev-far\","
                + "\"summary\":\"Strategic Management\",\"dtstart\":\"$DAY+6 10:00:00 +0000\",\"dtend\":\"$DAY+6 12:00:00 +0000\","
                + "\"timezone\":\"UTC\",\"locations\":[],\"teachers\":[],\"campus\":{\"id\":\"C\",\"name\":\"Cergy\"},\"urls\":{}}]}");
        // Read before loading, so the check below still passes if the hour turns during the load.
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PrivateActivity activity = openPlanning();
        DayView dayView = activity.findViewById(R.id.day_view);
        // The timeline's content spans 24 hours, so its height divided by 24 is one hour's height.
        int hourHeight = dayView.getChildAt(0).getHeight() / 24;

        idle(1000);
        assertTrue(titles(activity).isEmpty());
        // The scroll offset divided by the hour height gives the hour at the top of the view.
        int hour = dayView.getScrollY() / hourHeight;
        assertTrue(hour + " at " + hourBefore, hour == hourBefore || hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        cell(activity, day(2)).performClick();
        idle(1000);
        // The timeline scrolls smoothly: the host draws no frames, so take the frame's scroll step.
        dayView.computeScroll();
        assertTrue(titles(activity).isEmpty());
        // With an hour height of 100, an empty day opens at a scroll offset of 800.
        assertEquals(8 * hourHeight, dayView.getScrollY());
    }
}
