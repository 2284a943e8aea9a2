/*
 * Robolectric tests of the attendance feature, driven through the real activities against JSON
 * files that the StandIn rule serves and rewrites per test. Each test logs in, then opens the
 * attendance section from the navigation menu, selects the dashboard's attendance tab, or runs the
 * attendance job service directly. Assertions read visible texts through StandIn.page and
 * StandIn.texts, tab badges through the tab's custom view, and notifications through the shadow
 * NotificationManager. StandIn.await polls until asynchronous loading has produced the expected
 * rows, and served data is edited by string replacement, so those edits depend on the file's exact
 * formatting.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.attendance.jobs.JobScheduleAttendance;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Attendance (issue 7): the executive user bob, whose absences the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * A not-justified absence dated one day before $DAY, inserted right after the list's opening
     * "[\n"; its trailing comma and newline keep the array valid in front of the existing records.
     */
    private static final String ADDED = "  {\"uid\": \"abs-103\", \"title\": \"Digital Marketing\","
            + " \"details\": \"Guest lecture\", \"start\": \"$DAY-1 10:00:00\", \"end\": \"$DAY-1 12:00:00\","
            + " \"justified\": false, \"justification\": \"\"},\n";

    /**
     * Serves the test data files; write replaces a file's contents and data is the folder they are
     * read from.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The current test's Robolectric application, used for strings, caches and the notification
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Each test has a new application: drop the clients (they keep the application that made them).
        NetworkUtils.clearNetworkState(context);
    }

    /**
     * Tab 0 must hold only justified absences and tab 1 only not-justified ones; each known title
     * is checked to land on its own tab and not on the other.
     */
    @Test
    public void attendanceShowsJustifiedAndNotJustifiedTabs() {
        PrivateActivity activity = loginAsBob();
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_attendance, 0);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(context.getString(R.string.justified), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.not_justified), tabs.getTabAt(1).getText().toString());
        // Both pages fill asynchronously, so the test waits for one known title on each before
        // reading them.
        StandIn.await(() -> StandIn.page(activity, 0).contains("Strategic Management") && StandIn.page(activity, 1).contains("Corporate Finance"));
        List<String> justified = StandIn.page(activity, 0);
        List<String> notJustified = StandIn.page(activity, 1);
        assertTrue(justified.containsAll(List.of("Leadership Seminar", "Medical certificate", "Business trip")));
        assertTrue(notJustified.containsAll(List.of("Negotiation Skills", "Morning session")));
        assertFalse(justified.contains("Corporate Finance"));
        assertFalse(notJustified.contains("Strategic Management"));
    }

    /** Twelve justified absences, with details or a justification in turn, scrolled through: the rows reuse each other's views. */
    @Test
    public void aScrolledListShowsEachAbsencesOwnDetailsAndJustification() throws Exception {
        // Builds twelve comma-separated records: odd indexes get details "Room i" and an empty
        // justification, even ones the reverse, e.g. index 3 has "Room 3" and index 4 "Medical
        // certificate".
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            records.append(i == 0 ? "" : ",").append("{\"uid\": \"abs-").append(i).append("\", \"title\": \"Course ").append(i)
                    .append("\", \"details\": \"").append(i % 2 == 0 ? "" : "Room " + i)
                    .append("\", \"start\": \"$DAY-1 09:00:00\", \"end\": \"$DAY-1 12:00:00\", \"justified\": true, \"justification\": \"")
                    .append(i % 2 == 0 ? "Medical certificate" : "").append("\"}");
        }
        // Replaces the whole served list with these twelve justified records; the checks below
        // assume adapter position equals the record index.
        standIn.write("bob/attendance.json", "{\"state\": \"success\", \"timestamp\": \"$NOW\", \"response\": [" + records + "]}");
        PrivateActivity activity = loginAsBob();
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_attendance, 0);
        StandIn.await(() -> StandIn.page(activity, 0).contains("Course 0"));
        RecyclerView list = null;
        // Finds the justified page by its section_number argument of 0; the -1 default skips
        // fragments without one.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("section_number", -1) == 0) {
                list = StandIn.find(fragment.getView(), RecyclerView.class);
            }
        }

        // Thirty scroll steps of 100 pixels; on every attached row, odd positions must show only
        // details and even ones only a justification, so a recycled row keeping the previous
        // record's visibility fails here.
        for (int step = 0; step < 30; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean details = list.getChildAdapterPosition(row) % 2 == 1;
                assertEquals(details ? View.VISIBLE : View.GONE, row.findViewById(R.id.attendance_details).getVisibility());
                assertEquals(details ? View.GONE : View.VISIBLE, row.findViewById(R.id.attendance_justification).getVisibility());
            }
            list.scrollBy(0, 100);
        }
        // The last attached row being position 11 shows the scroll reached the end of the twelve
        // records.
        assertEquals(11, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void dashboardCardAndBadgeCountTheUnseenNotJustified() {
        // Marking abs-101 seen before login leaves one of the two not-justified absences unseen,
        // hence the badge of "1" below.
        AttendanceEndpoint.markAsSeen(context, Collections.singletonList("abs-101"));
        PrivateActivity activity = loginAsBob();

        TabLayout.Tab tab = openAttendanceCard(activity);
        List<String> card = StandIn.page(activity, tab.getPosition());
        assertTrue(card.containsAll(List.of("Corporate Finance", "Negotiation Skills")));
        assertFalse(card.contains("Strategic Management"));
        StandIn.await(() -> "1".equals(badge(tab)));

        // Viewing the attendance list marks its absences seen
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_attendance, 0);
        StandIn.await(() -> StandIn.page(activity, 1).contains("Corporate Finance"));
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        TabLayout.Tab back = openAttendanceCard(activity);
        // Runs the badge update posted to the main looper before reading it; null means the badge
        // is hidden.
        ShadowLooper.idleMainLooper();
        assertNull(badge(back));
    }

    @Test
    public void attendanceJobNotifiesAnAddedAbsenceAndItsDialogLowersTheBadge() throws Exception {
        // The badge starts at 2; the served list then gets ADDED at its head so the job's next run
        // finds one new not-justified absence.
        PrivateActivity activity = loginAsBob();
        TabLayout.Tab tab = openAttendanceCard(activity);
        StandIn.await(() -> "2".equals(badge(tab)));
        standIn.write("bob/attendance.json", attendanceData().replace("[\n", "[\n" + ADDED));

        Notification notification = runJob();

        assertEquals(context.getString(R.string.attendance_updated), notification.extras.getString(Notification.EXTRA_TITLE));
        // The new absence raises the badge to 3 and shows on the dashboard card.
        StandIn.await(() -> "3".equals(badge(tab)) && StandIn.page(activity, tab.getPosition()).contains("Digital Marketing"));
        List<String> dialog = openDialog(notification);
        // In the dialog's text list the status label comes just before the absence title and its
        // date line just after, ending in " at 10:00" from ADDED's start time.
        assertEquals(context.getString(R.string.attendance_to_be_justified), dialog.get(dialog.indexOf("Digital Marketing") - 1));
        assertTrue(dialog.get(dialog.indexOf("Digital Marketing") + 1).endsWith(" " + context.getString(R.string.at) + " 10:00"));
        // Opening the dialog marks the new absence seen, so the badge drops back to 2.
        StandIn.await(() -> "2".equals(badge(tab)));
        // The notification center store holds the attendance entry at index 0, already marked
        // seen.
        List<NotificationCenterModel> center = new CacheStore(context, "notification_center", true)
                .read("notification_center", new TypeToken<List<NotificationCenterModel>>() {}.getType());
        assertEquals("attendance", center.get(0).getType());
        assertEquals(Boolean.TRUE, center.get(0).isSeen());
    }

    @Test
    public void firstJobRunOnlyFillsTheCacheThenAJustifiedAbsenceIsNotified() throws Exception {
        // Logs in without opening any activity, so the job's first run has no cached list: it
        // posts no notification under id 3 and only stores what it fetched.
        StandIn.login("bob", "bob-pass");
        assertNull(runJobWithoutNotice());
        // Turns the record just before abs-102 into a justified absence with a reason; the match
        // string must equal the served file's formatting exactly.
        standIn.write("bob/attendance.json", attendanceData().replace(
                "\"justified\": false, \"justification\": \"\"},\n  {\"uid\": \"abs-102\"",
                "\"justified\": true, \"justification\": \"Train strike\"},\n  {\"uid\": \"abs-102\""));

        List<String> dialog = openDialog(runJob());

        // That record is Corporate Finance; the second run reports it under the justified label
        // and shows no to-be-justified label, as nothing new is unjustified.
        assertEquals(context.getString(R.string.attendance_justified), dialog.get(dialog.indexOf("Corporate Finance") - 1));
        assertFalse(dialog.contains(context.getString(R.string.attendance_to_be_justified)));
    }

    @Test
    public void failedFetchShowsTheKeptListUnderItsLastUpdate() throws Exception {
        PrivateActivity activity = loginAsBob();
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_attendance, 0);
        StandIn.await(() -> StandIn.page(activity, 1).contains("Corporate Finance"));
        // Deleting the served file makes the next fetch fail while the list fetched above stays
        // cached.
        Files.delete(standIn.data.resolve("bob/attendance.json"));

        // Leaving for the dashboard and coming back reloads the attendance section, which runs
        // that failing fetch.
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_attendance, 0);

        // The kept list under a status row: "last update" and the day of the kept timestamp.
        String lastUpdate = context.getString(R.string.last_update);
        StandIn.await(() -> !StandIn.page(activity, 1).isEmpty() && StandIn.page(activity, 1).get(0).startsWith(lastUpdate));
        List<String> rows = StandIn.page(activity, 1);
        // Expects the label, a one- or two-digit day and one word for the month, such as day 5
        // followed by its month name.
        assertTrue(rows.get(0), rows.get(0).matches(java.util.regex.Pattern.quote(lastUpdate) + " \\d{1,2} \\S+"));
        // The status row takes index 0, so the first kept absence moves to index 1.
        assertEquals("Corporate Finance", rows.get(1));
        assertTrue(rows.contains("Negotiation Skills"));
    }

    /**
     * StandIn.login returns the intent for the next screen; setup takes PrivateActivity through
     * create, start and resume with it.
     */
    private PrivateActivity loginAsBob() {
        Intent next = StandIn.login("bob", "bob-pass");
        return Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
    }

    /** Selects the dashboard's attendance tab (titled not_justified_dashboard) and waits for its card. */
    private TabLayout.Tab openAttendanceCard(PrivateActivity activity) {
        // Finds the attendance tab by its title rather than by position, then waits for its card
        // to show a known absence.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        TabLayout.Tab tab = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (context.getString(R.string.not_justified_dashboard).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tab = tabs.getTabAt(i);
            }
        }
        tab.select();
        // Copied into a local because tab is reassigned in the loop and so cannot be captured by
        // the lambda.
        int position = tab.getPosition();
        StandIn.await(() -> StandIn.page(activity, position).contains("Corporate Finance"));
        return tab;
    }

    /** The badge on a tab's icon (TabAdapter.addTab), or null when hidden. */
    private static String badge(TabLayout.Tab tab) {
        // Child 1 of the tab's custom view is the badge text, so this depends on the layout built
        // for the tab.
        TextView badge = (TextView) ((ViewGroup) tab.getCustomView()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private String attendanceData() throws Exception {
        // Reads the currently served file as UTF-8 so tests can edit it by string replacement.
        return new String(Files.readAllBytes(standIn.data.resolve("bob/attendance.json")), "UTF-8");
    }

    /** Job 4 as the system runs it; returns the attendance notification once the job has finished. */
    private Notification runJob() {
        Notification notification = runJobWithoutNotice();
        assertTrue(notification != null);
        return notification;
    }

    private Notification runJobWithoutNotice() {
        // Creates the job service and starts it with job id 4 and the other parameters empty;
        // onStartJob returning true means the work continues asynchronously, so the test waits
        // until the shadow reports the job finished.
        JobScheduleAttendance job = Robolectric.buildService(JobScheduleAttendance.class).create().get();
        JobParameters params = new JobParameters(null, null, 4, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(job.onStartJob(params));
        StandIn.await(() -> Shadows.shadowOf(job).getIsJobFinished());
        // The attendance notification is looked up under id 3; null when the job posted none.
        return Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
    }

    /** Opens the notification (DialogActivity, extra "attendance"); returns the dialog's texts. */
    private List<String> openDialog(Notification notification) {
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, which is
        // then launched directly.
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(intent.hasExtra("attendance"));
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The dialog fragment is added asynchronously under the tag DialogActivityWrapper, so the
        // test waits for it.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogActivityWrapper") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogActivityWrapper");
        List<String> texts = new ArrayList<>();
        // Collects the texts of the dialog window's views; callers read the neighbours of a title,
        // so their order matters.
        StandIn.texts(dialog.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }
}
