/*
 * Robolectric tests of the private home's dashboard for a student account: its tabs and badges,
 * the coming-up list with pinned day headers, the toolbar banner, offline behaviour, the
 * notification count and the notification center. Before each test network state and Glide are
 * cleared and the default time zone is set to Europe/Paris, so relative days in the served data
 * agree with the app's today; afterwards the device zone is put back. Tests edit the served
 * planning JSON through the StandIn rule, open PrivateActivity through openDashboard, wait with
 * StandIn.await, and read the screen through small helpers. Day headers are found by drawing the
 * list onto TextCanvas, which records each drawn text with the vertical translation in force.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.comingup.sticky.ComingUpAdapter;
import com.melvonor.melvonor.endpoint.fcm.MyFcmListenerService;
import com.melvonor.melvonor.endpoint.planning.PlanningDetailActivity;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.melvonor.utils.BannerPager;
import com.melvonor.melvonor.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DashboardTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The device zone saved before each test and restored after it, so the fixed zone does not
     * leak into later tests.
     */
    private TimeZone zone;

    /** The device is in the school's zone, the events' own: the stand-in's $DAY and the app's today agree at any hour. */
    @Before
    public void schoolZone() {
        // A fresh start of the app: no HTTP client of an earlier test, which would keep its answers there
        NetworkUtils.clearNetworkState(context);
        // nor Glide of an earlier test, whose requests ran on that test's main looper
        Glide.tearDown();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void deviceZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theDashboardShowsItsTabsAndTodaysAndTomorrowsEventsUnderPinnedHeaders() {
        Intent home = StandIn.login("alice", "alice-pass");
        // One unread message is waiting when the student opens the app
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("id", "1").addData("type", "simple")
                        .addData("payload", "[{\"lang\":\"en\",\"title\":\"Library\",\"content\":\"Closed today\"}]").build());
        PrivateActivity activity = openDashboard(home).get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Four tabs: the first shows an icon with empty text, the second the messaging title with
        // a badge of 1 from the message delivered above.
        assertEquals(4, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertEquals("", tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.section_messaging_dashboard), tabs.getTabAt(1).getText().toString());
        assertEquals("1", badge(tabs.getTabAt(1)));
        // The icons show on the bar, the selected one told apart
        int bar = context.getColor(R.color.colorAppThemePrimary);
        // Tint of the selected state, falling back to the bar colour when none is defined; both
        // tints must differ from the bar and from each other.
        int selected = tabs.getTabIconTint().getColorForState(new int[] {android.R.attr.state_selected}, bar);
        int unselected = tabs.getTabIconTint().getDefaultColor();
        assertTrue(selected != bar && unselected != bar && selected != unselected);

        RecyclerView list = comingUp(activity);
        // Exactly these four titles in this order, today's two then tomorrow's two; the second
        // row's two rooms are joined by ", ".
        assertEquals(List.of("Marketing Management", "Corporate Finance", "Data Analytics", "Career Workshop"), rows(list));
        assertEquals("Room A105, Room N201", text(list.getChildAt(1), R.id.comingup_place));
        // Each day's header stands over the first event of that day...
        List<Header> headers = headers(list);
        assertEquals(List.of("Tomorrow " + day(1, "EEE d MMM") + " over Data Analytics",
                "Today " + day(0, "EEE d MMM") + " over Marketing Management"), over(headers, list));
        // ...and stays pinned at the top while the day's events scroll under it
        float offset = headers.get(1).y - list.getChildAt(0).getTop();
        list.scrollBy(0, list.getChildAt(0).getHeight() / 2);
        assertTrue(list.getChildAt(0).getTop() < 0);
        assertEquals(offset, headers(list).get(1).y, 0.5f);
    }

    @Test
    public void theBannerPagesThroughTheUserCardAndTheNextClassAndMovesOnByItself() {
        PrivateActivity activity = openDashboard().get();
        // Config puts the banner in the toolbar the long animation time after the dashboard was chosen
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewGroup toolbar = activity.findViewById(R.id.collapsing_toolbar_layout);
        // The toolbar's first child is the banner and its second the dot indicators, one dot per
        // page.
        BannerPager banner = (BannerPager) toolbar.getChildAt(0);
        ViewGroup dots = (ViewGroup) toolbar.getChildAt(1);

        // The page among the three is the current item modulo 3, so the check holds whatever the
        // raw item index is.
        assertEquals(0, banner.getCurrentItem() % 3);
        assertEquals("Alice Martin", text(banner, R.id.user_name));
        ImageView picture = banner.findViewById(R.id.picture_header);
        // Waits for Glide's request on the profile picture to complete before checking the
        // next-class page.
        StandIn.await(() -> new DrawableImageViewTarget(picture).getRequest().isComplete());
        assertEquals(context.getString(R.string.dashboard_planning), text(banner, R.id.dashboard_first_item_title));
        // The next-class slot shows a countdown such as "45min", "3h", "~2d" or "> 1min",
        // depending on when the test runs.
        StandIn.await(() -> text(banner, R.id.dashboard_first_item).matches("> 1min|\\d+(min|h)|~\\d+d"));
        assertEquals(context.getString(R.string.action_dashboard), activity.getSupportActionBar().getTitle());

        List<String> titles = new ArrayList<>();
        // Each ten-second idle moves the banner on one page: the action bar title follows the page
        // (YouTube section, Twitter section, back to the dashboard) and the current page's dot is
        // fully opaque.
        for (int move = 1; move <= 3; move++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            titles.add(activity.getSupportActionBar().getTitle() + " " + banner.getCurrentItem() % 3
                    + " " + dots.getChildAt(banner.getCurrentItem() % 3).getAlpha());
        }
        assertEquals(List.of(context.getString(R.string.section_youtube) + " 1 1.0",
                context.getString(R.string.section_twitter) + " 2 1.0",
                context.getString(R.string.action_dashboard) + " 0 1.0"), titles);

        // A section then shows its own title, the banner gone
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_messaging, 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(context.getString(R.string.section_messaging), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineTheComingUpCardShowsTheLastUpdate() throws Exception {
        // The first open fills the cache while online; the network is then switched off and the
        // planning file removed, so the next activity can only show the kept planning.
        openDashboard();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Files.delete(standIn.data.resolve("alice/planning.json"));

        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        // The expected first row is no_internet_text filled with a newline, the last_update label
        // and today's day and abbreviated month.
        String lastUpdate = context.getString(R.string.no_internet_text,
                "\n" + context.getString(R.string.last_update) + " " + day(0, "d MMM"));
        StandIn.await(() -> rows(comingUp(activity)).contains(lastUpdate));
        // The message row heads the list, followed by three attached event rows.
        assertEquals(List.of(lastUpdate, "Marketing Management", "Corporate Finance", "Data Analytics"), rows(comingUp(activity)));
    }

    @Test
    public void theCountIsTheUnseenEntriesAndOpeningOneLowersIt() throws Exception {
        // No entries exist yet, so the toolbar item shows no count.
        assertNull(count(openDashboard().get()));

        // Two changes of the planning, each found by the next fetch: two entries in the center
        String planning = new String(Files.readAllBytes(standIn.data.resolve("alice/planning.json")), "UTF-8")
                .replace("$DAY+0 08:30:00", "$DAY+0 09:00:00");
        standIn.write("alice/planning.json", planning);
        reopenDashboard();
        standIn.write("alice/planning.json", planning.replace("$DAY+1 09:00:00", "$DAY+1 10:00:00"));
        ActivityController<PrivateActivity> home = reopenDashboard();
        // Pausing and resuming the home activity refreshes its toolbar count, which then shows
        // both unseen entries.
        PrivateActivity activity = home.pause().resume().get();
        assertEquals("2", count(activity));

        // The latest notification opens its dialog: that entry is seen
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        Robolectric.buildActivity(DialogActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Data Analytics", text(dialog.findViewById(R.id.dialog_planning_moved_list), R.id.planning_row_title));
        // Opening that dialog marks its entry seen at once, lowering the count to 1 without a
        // resume.
        assertEquals("1", count(activity));

        // The center lists both entries, newest first; opening it sees them all
        activity.findViewById(R.id.action_notification_center).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), open.getComponent().getClassName());
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class, open).setup().get();
        RecyclerView entries = center.findViewById(R.id.recycler_notification);
        assertEquals(2, entries.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Planning", text(entries.getChildAt(i), R.id.notification_center_type));
            assertEquals(context.getString(R.string.planning_updated_title), text(entries.getChildAt(i), R.id.notification_center_title));
        }
        // Child 1 is the older entry, the change to Marketing Management, since the center lists
        // newest first.
        entries.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Marketing Management", text(first.findViewById(R.id.dialog_planning_moved_list), R.id.planning_row_title));
        // With both entries seen, the resume leaves no count shown.
        home.pause().resume();
        assertNull(count(activity));
    }

    @Test
    public void anEventThatBeganBeforeTodayIsListedUnderTodayWithItsHeadersInPlace() throws Exception {
        // The seminar spans yesterday to the day after tomorrow, so it is listed today and
        // tomorrow, each time clipped to 00:00-23:59 and placed first under that day's header.
        addBusinessGame();
        RecyclerView list = comingUp(openDashboard().get());
        assertEquals(List.of("Business Game", "Marketing Management", "Corporate Finance", "Business Game"), rows(list));
        assertEquals("00:00 23:59", text(list.getChildAt(0), R.id.comingup_start) + " " + text(list.getChildAt(0), R.id.comingup_end));
        assertEquals(List.of("Tomorrow " + day(1, "EEE d MMM") + " over Business Game",
                "Today " + day(0, "EEE d MMM") + " over Business Game"), over(headers(list), list));
    }

    @Test
    public void tomorrowsPartOfAnEventOpensOnTomorrowsDate() throws Exception {
        addBusinessGame();
        PrivateActivity activity = openDashboard().get();
        RecyclerView list = comingUp(activity);
        // lastIndexOf picks tomorrow's listing of the seminar, which appears twice.
        View card = list.getChildAt(rows(list).lastIndexOf("Business Game")).findViewById(R.id.comingup_card);
        // A tap within 500 ms of the list being shown is ignored: the student taps again
        StandIn.await(() -> {
            card.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanningDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The TIME extra carries tomorrow's full date with the day-clipped hours, not the
        // seminar's real start yesterday.
        assertEquals(day(1, "EEEE, d MMMM yyyy") + "\n00:00 - 23:59", detail.getStringExtra("TIME"));
    }

    @Test
    public void anEventWithoutARoomShowsNoRoomWhenScrolledTo() throws Exception {
        // Tomorrow evening, online lectures: no room, and more rows than the screen holds
        StringBuilder lectures = new StringBuilder();
        // Six online lectures tomorrow from 16:00 to 21:45, each with an empty locations list, put
        // at the head of the response so the list is longer than one screen.
        for (int hour = 16; hour < 22; hour++) {
            lectures.append("\n  {\"uid\": \"ev-online-").append(hour).append("\", \"summary\": \"Online lecture\", \"description\": \"\",")
                    .append(" \"dtstart\": \"$DAY+1 ").append(hour).append(":00:00 +0100\", \"dtend\": \"$DAY+1 ").append(hour).append(":45:00 +0100\",")
                    .append(" \"timezone\": \"Europe/Paris\", \"url\": \"\", \"locations\": [], \"campus\": {\"id\": \"C\", \"name\": \"Cergy\"},")
                    .append(" \"teachers\": [], \"urls\": {\"syllabus\": \"\", \"website\": \"\", \"materials\": \"\"}, \"color\": \"\"},");
        }
        String planning = new String(Files.readAllBytes(standIn.data.resolve("alice/planning.json")), "UTF-8");
        standIn.write("alice/planning.json", planning.replace("\"response\": [", "\"response\": [" + lectures));
        RecyclerView list = comingUp(openDashboard().get());

        // The student scrolls down to the evening: the rows that leave the top come back at the bottom
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 4);
        }
        ShadowLooper.idleMainLooper();
        List<String> places = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.comingup_title).equals("Online lecture")) {
                places.add(text(list.getChildAt(i), R.id.comingup_place));
            }
        }
        // At least two lectures must be attached, and every one of their place texts must be empty
        // rather than a room left from a reused view.
        assertTrue(places.size() > 1);
        assertEquals(Collections.nCopies(places.size(), ""), places);
    }

    /** Logs the student in; the private home opens on the dashboard, coming up first, filled from the stand-in. */
    private static ActivityController<PrivateActivity> openDashboard() {
        return openDashboard(StandIn.login("alice", "alice-pass"));
    }

    private static ActivityController<PrivateActivity> openDashboard(Intent next) {
        // setup takes the activity to resumed; the list fills asynchronously, so the helper waits
        // for at least three rows.
        ActivityController<PrivateActivity> home = Robolectric.buildActivity(PrivateActivity.class, next).setup();
        StandIn.await(() -> rows(comingUp(home.get())).size() >= 3);
        return home;
    }

    /** The student opens the app again: the dashboard fetches the planning anew, and a change raises the notification. */
    private static ActivityController<PrivateActivity> reopenDashboard() {
        // Cancelling every notification first means one under id 1 after the new activity starts
        // can only come from this activity's fetch.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        ActivityController<PrivateActivity> home = Robolectric.buildActivity(PrivateActivity.class).setup();
        StandIn.await(() -> shadowOf(notifications).getNotification(1) != null);
        return home;
    }

    /** A seminar from yesterday to the day after tomorrow. */
    private void addBusinessGame() throws Exception {
        String planning = new String(Files.readAllBytes(standIn.data.resolve("alice/planning.json")), "UTF-8");
        // Prepends the seminar to the response array by string replacement; its trailing comma
        // keeps the array valid before the existing events.
        standIn.write("alice/planning.json", planning.replace("\"response\": [", "\"response\": [\n"
                + "  {\"uid\": \"ev-game-1\", \"summary\": \"Business Game\", \"description\": \"\","
                + " \"dtstart\": \"$DAY-1 09:00:00 +0100\", \"dtend\": \"$DAY+2 17:00:00 +0100\", \"timezone\": \"Europe/Paris\","
                + " \"url\": \"\", \"locations\": [\"Building N\"], \"campus\": {\"id\": \"C\", \"name\": \"Cergy\"}, \"teachers\": [],"
                + " \"urls\": {\"syllabus\": \"\", \"website\": \"\", \"materials\": \"\"}, \"color\": \"\"},"));
    }

    /**
     * Formats today shifted by days in the default locale and zone, which schoolZone has set; e.g.
     * day(1, "d MMM") gives tomorrow's day and abbreviated month.
     */
    private static String day(int days, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime());
    }

    /** The coming-up list (first tab of the dashboard). */
    private static RecyclerView comingUp(Activity activity) {
        // Searches the pager's attached pages for the RecyclerView whose adapter is a
        // ComingUpAdapter; returns null if that page is not attached, which rows treats as an
        // empty list.
        ViewGroup pages = activity.findViewById(R.id.container);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = pages.getChildAt(i).findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() instanceof ComingUpAdapter) {
                return list;
            }
        }
        return null;
    }

    /** What the list shows: each event's title, or a message card's text. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Event rows have a comingup_title view; any other row is read as a message card
            // through internet_text.
            rows.add(row.findViewById(R.id.comingup_title) != null ? text(row, R.id.comingup_title) : text(row, R.id.internet_text));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The count on the notification item of the toolbar, or null when it shows none. */
    private static String count(Activity activity) {
        // The count is the first visible TextView child of the toolbar item.
        ViewGroup item = activity.findViewById(R.id.action_notification_center);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView && item.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) item.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The count on a tab's icon, or null when it shows none. */
    private static String badge(TabLayout.Tab tab) {
        // Child 1 of the tab's custom view is the badge text.
        TextView badge = (TextView) ((ViewGroup) tab.getCustomView()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** A day header drawn over the list: its title and date, and where its title is drawn. */
    private static class Header {
        final String text;
        /**
         * Vertical translation of the canvas when the header title was drawn, used as its y in
         * list coordinates.
         */
        final float y;

        Header(String text, float y) {
            this.text = text;
            this.y = y;
        }
    }

    /** The day headers the list draws over its rows, in drawing order (bottom up). */
    private List<Header> headers(RecyclerView list) {
        // Draws the list onto a recording canvas; a today or tomorrow label is joined with the
        // next text drawn, its date, e.g. "Tomorrow" and the date give "Tomorrow <date>".
        TextCanvas canvas = new TextCanvas(list.getWidth(), list.getHeight());
        list.draw(canvas);
        List<Header> headers = new ArrayList<>();
        // Stops one short of the last text so the date after a label always exists.
        for (int i = 0; i < canvas.texts.size() - 1; i++) {
            String title = canvas.texts.get(i);
            if (title.equals(context.getString(R.string.today)) || title.equals(context.getString(R.string.tomorrow))) {
                headers.add(new Header(title + " " + canvas.texts.get(i + 1), canvas.ys.get(i)));
            }
        }
        return headers;
    }

    /** Each header with the event row its title is drawn over. */
    private static List<String> over(List<Header> headers, RecyclerView list) {
        List<String> over = new ArrayList<>();
        for (Header header : headers) {
            // Finds the row under the header's y at the list's horizontal middle; with no row
            // there the entry reads "over null".
            View row = list.findChildViewUnder(list.getWidth() / 2f, header.y);
            over.add(header.text + " over " + (row == null ? null : text(row, R.id.comingup_title)));
        }
        return over;
    }

    /** A canvas that keeps the texts drawn on it with the height (canvas translation) they are drawn at. */
    private static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        /**
         * Parallel to texts: each entry is the accumulated vertical translation when the matching
         * text was drawn.
         */
        final List<Float> ys = new ArrayList<>();
        /**
         * Stack of dy values pushed by save, so each restore brings back the translation of its
         * own level.
         */
        private final Deque<Float> saved = new ArrayDeque<>();
        private float dy;

        TextCanvas(int width, int height) {
            // Each side is at least 1 pixel because a bitmap cannot be created with a zero size,
            // as before layout.
            super(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888));
        }

        @Override
        public int save() {
            // Pushes the current dy before the canvas saves, keeping the stack one entry per save
            // level.
            saved.push(dy);
            return super.save();
        }

        @Override
        public void restore() {
            // An unbalanced restore resets dy to 0 rather than failing on an empty stack.
            dy = saved.isEmpty() ? 0 : saved.pop();
            super.restore();
        }

        @Override
        public void restoreToCount(int count) {
            // Pops until count-1 entries remain, matching the count-1 saves the canvas keeps above
            // its base level, and leaves dy at the value saved at that level.
            while (saved.size() >= count && !saved.isEmpty()) {
                dy = saved.pop();
            }
            super.restoreToCount(count);
        }

        @Override
        public void translate(float x, float y) {
            // Only the vertical part is tracked; horizontal translation does not matter for
            // placing headers.
            dy += y;
            super.translate(x, y);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            // Records the text and dy without drawing; only this drawText overload is overridden,
            // so texts drawn through other overloads are not recorded.
            texts.add(text.subSequence(start, end).toString());
            ys.add(dy);
        }
    }
}
