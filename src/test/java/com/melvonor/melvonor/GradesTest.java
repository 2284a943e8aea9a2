/*
 * Tests the grades screen of the private activity end to end under Robolectric: a test logs in,
 * opens the grades from the drawer and waits for the pager's year tabs, and it rewrites the grade
 * JSON through the StandIn rule so that the next fetch sees a changed answer. Change detection is
 * checked three ways: reopening the screen raises a notification whose tap and notification-center
 * entry show the same dialog; the periodic JobSchedule service runs and its notification intent
 * carries an ObjectGradeUpdate; and GradeUpdateChecker.applyGrades is called directly on two
 * parsed GradeObjects. The other tests cover the kept copy shown offline, an empty response, and
 * how MapObjectDeserializer parses the JSON.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.grades.job.GradeUpdateChecker;
import com.melvonor.melvonor.endpoint.grades.job.ObjectGradeUpdate;
import com.melvonor.melvonor.endpoint.grades.parser.GradeObject;
import com.melvonor.melvonor.endpoint.grades.parser.GradeSubjects;
import com.melvonor.melvonor.endpoint.grades.parser.MapObjectDeserializer;
import com.melvonor.melvonor.endpoint.grades.view.GradesPagerAdapter;
import com.melvonor.melvonor.endpoint.gradeview.GradesEndpoint;
import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    /**
     * Holds the per-test fixture files: tests read them through its data path and replace them
     * with write, and the app sees the new content on its next fetch.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process each test: the OkHttp clients kept per key would still write to the last test's cache. */
    @Before
    public void freshClients() {
        NetworkUtils.clearNetworkState(context);
    }

    /** Logs alice in and opens the grades from the drawer. */
    private PrivateActivity openGrades() {
        // StandIn.login supplies the intent for the private screen, and setup() takes the activity
        // through create, start and resume so the drawer exists before it is used.
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass"))
                .setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selecting the item starts an asynchronous fetch, so the tabs are not there on return;
        // callers wait with awaitYearTabs.
        drawer.getMenu().performIdentifierAction(R.id.nav_grades, 0);
        return activity;
    }

    /** Waits for the year tabs of the grades (a year page has a title; the empty page has none). */
    private static TabLayout awaitYearTabs(PrivateActivity activity) {
        ViewPager pager = activity.findViewById(R.id.container);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The adapter check and the title on tab 0 are both needed: a tab count above zero alone
        // also passes while the untitled empty page is shown.
        StandIn.await(() -> pager.getAdapter() instanceof GradesPagerAdapter && tabs.getTabCount() > 0
                && tabs.getTabAt(0).getText() != null);
        return tabs;
    }

    /** The user goes to the dashboard and back to the grades, which fetches them again. */
    private static void reopenGrades(PrivateActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selecting the dashboard first makes the next call a new selection of the grades item
        // rather than a repeat of the current one.
        drawer.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_grades, 0);
    }

    /** alice's grades with Statistics marked 15 instead of 13 and a module put before Data analysis. */
    private void changeGrades() throws Exception {
        // Reads the current fixture as UTF-8 text so the replacements below can work on it.
        String grades = new String(Files.readAllBytes(standIn.data.resolve("alice/grades.json")), "UTF-8");
        // Every mark written as "13" becomes "15", and assertListsTheChanges expects exactly one
        // changed grade, so the fixture must hold that mark only for Statistics. Both patterns
        // include the space after the colon, so they match only the fixture's spaced formatting;
        // compact JSON would be written back unchanged.
        standIn.write("alice/grades.json", grades
                .replace("\"mark\": \"13\"", "\"mark\": \"15\"")
                .replace("\"Data analysis\": {", "\"Business law\": {\"exams\": [{\"title\": \"Contracts\", "
                        + "\"date\": \"2026-01-20 10:00:00 +0100\", \"mark\": \"12\"}]}, \"Data analysis\": {"));
    }

    /**
     * Returns the first posted notification on the channel whose id is the action_grades string,
     * or null if there is none, so it serves both to assert absence and as a wait condition.
     */
    private Notification gradesNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (context.getString(R.string.action_grades).equals(notification.getChannelId())) {
                return notification;
            }
        }
        return null;
    }

    private static View shownDialog(AppCompatActivity activity) {
        // Running the main looper lets the pending fragment transaction attach the dialog before
        // it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogActivityWrapper");
        // The decor view is the root of the dialog window, so findViewById on it reaches the
        // dialog's own layout.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The dialog lists the module Business law and the grade Statistics now 15, nothing else. */
    private static void assertListsTheChanges(View dialog) {
        // The year and added-grade sections must stay hidden, because only one added module and
        // one changed mark are expected.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_year_grade).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_note_added_grade).getVisibility());
        // Added modules reach the grid adapter as plain names, so the item compares directly with
        // the string.
        ListAdapter modules = ((GridView) dialog.findViewById(R.id.dialog_module_grade_grid)).getAdapter();
        assertEquals(1, modules.getCount());
        assertEquals("Business law", modules.getItem(0));
        // Each child of this group is the row of one grade whose mark changed.
        ViewGroup updated = dialog.findViewById(R.id.list_grades_updated);
        assertEquals(1, updated.getChildCount());
        assertEquals("Statistics", text(updated.getChildAt(0), R.id.title_grade_item));
        assertEquals("15", text(updated.getChildAt(0), R.id.grade_grade_item));
    }

    private static String text(View view, int id) {
        // Fails with a ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gradesShowOneTabPerYearNewestFirstAndAModuleExpandsToItsSubjects() {
        PrivateActivity activity = openGrades();
        TabLayout tabs = awaitYearTabs(activity);
        // The fixture holds three years, and the newest comes first on tab 0.
        assertEquals(3, tabs.getTabCount());
        assertEquals("2025/2026", tabs.getTabAt(0).getText().toString());
        assertEquals("2024/2025", tabs.getTabAt(1).getText().toString());
        assertEquals("2023/2024", tabs.getTabAt(2).getText().toString());

        ViewPager pager = activity.findViewById(R.id.container);
        tabs.getTabAt(1).select();
        // Idling the looper lets the pager settle on page 1 before its children are searched.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // ViewPager lays its pages side by side at multiples of its width, so the child whose left
        // edge equals the width is page 1, not a neighbouring page kept off screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                page = pager.getChildAt(i);
            }
        }
        RecyclerView modules = page.findViewById(R.id.recycler_view);
        // Position 0 is the first module of that year; the holder exists only for a row that has
        // been laid out.
        View finance = modules.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Finance", text(finance, R.id.grades_semester_title));
        ViewGroup subjects = finance.findViewById(R.id.list_grades);
        // Two subject arrays (exams, projects) of one module: all three subjects, with marks.
        assertEquals(3, subjects.getChildCount());
        assertEquals("Corporate finance", text(subjects.getChildAt(0), R.id.title_grade_item));
        assertEquals("14", text(subjects.getChildAt(0), R.id.grade_grade_item));
        // Child 2 is the third subject, the one taken from the projects array.
        assertEquals("16", text(subjects.getChildAt(2), R.id.grade_grade_item));

        // The header click toggles the subject list: the first click hides it and the second shows
        // it again.
        finance.findViewById(R.id.linearLayoutCompatTop).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, subjects.getVisibility());
        finance.findViewById(R.id.linearLayoutCompatTop).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, subjects.getVisibility());
    }

    /** Twelve modules, the first without subjects, scrolled through: the later rows reuse its views. */
    @Test
    public void aScrolledYearShowsTheSubjectsOfEveryModuleThatHasSome() throws Exception {
        StringBuilder modules = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Module 0 is an empty object and modules 1 to 11 each hold one exam with mark 12; i
            // == 0 skips the leading comma so the JSON stays valid, e.g. i = 1 appends ,"Module
            // 1":{"exams":[{"title":"Exam 1","mark":"12"}]}.
            modules.append(i == 0 ? "" : ",").append("\"Module ").append(i).append("\":{")
                    .append(i == 0 ? "" : "\"exams\":[" + subject("Exam " + i, "12") + "]").append("}");
        }
        standIn.write("alice/grades.json", "{\"state\":\"success\",\"timestamp\":\"$NOW\",\"response\":{\"2025/2026\":{\"S1\":{"
                + modules + "}}}}");
        PrivateActivity activity = openGrades();
        awaitYearTabs(activity);
        ViewPager pager = activity.findViewById(R.id.container);
        // There is only one year, so pager child 0 is its page.
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycler_view);

        // Twenty scrolls of 100 pixels each, checking every attached row at each step, so a row
        // view bound first to module 0 and then reused must have both views switched back to
        // visible.
        for (int step = 0; step < 20; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only adapter position 0 has no subjects; every other row shows its list and its
                // icon.
                int shown = list.getChildAdapterPosition(row) == 0 ? View.GONE : View.VISIBLE;
                assertEquals(shown, row.findViewById(R.id.list_grades).getVisibility());
                assertEquals(shown, row.findViewById(R.id.icon_list).getVisibility());
            }
            list.scrollBy(0, 100);
        }
        // The last attached row is position 11, so the scroll reached the end of all twelve
        // modules.
        assertEquals(11, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void aChangedMarkAndAModuleAddedBeforeAnotherRaiseTheGradesNoticeDialogAndCenterEntry() throws Exception {
        PrivateActivity activity = openGrades();
        awaitYearTabs(activity);
        // The first fetch raises no grades notification.
        assertEquals(null, gradesNotification());
        changeGrades();

        // The user comes back to the grades: the next fetch differs from the cached one.
        reopenGrades(activity);
        // The fetch is asynchronous, so the test waits for the notification to be posted.
        StandIn.await(() -> gradesNotification() != null);
        Notification notification = gradesNotification();
        assertEquals(context.getString(R.string.grades_updated_title), notification.extras.getString(Notification.EXTRA_TITLE));

        // A tap on the notification opens the dialog host.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, tap).setup().get();
        assertListsTheChanges(shownDialog(host));

        // The notification center holds the entry and opens the same dialog.
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        RecyclerView list = center.findViewById(R.id.recycler_notification);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        View entry = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(context.getString(R.string.grades_updated_title), text(entry, R.id.notification_center_title));
        // The click opens the dialog inside the center activity itself, so shownDialog searches
        // the center's fragment manager.
        entry.performClick();
        assertListsTheChanges(shownDialog(center));
    }

    @Test
    public void thePeriodicJobNoticesAYearAddedSinceTheLastFetch() throws Exception {
        // This first fetch stores the copy the job later compares against.
        awaitYearTabs(openGrades());
        String grades = new String(Files.readAllBytes(standIn.data.resolve("alice/grades.json")), "UTF-8");
        // Inserts a year at the start of the response object, before all kept years; its single
        // module Ethics has no subjects.
        standIn.write("alice/grades.json", grades.replace("\"response\": {",
                "\"response\": {\"2026/2027\": {\"S1\": {\"Ethics\": {}}},"));

        ObjectGradeUpdate update = runGradesJob();
        assertEquals(Arrays.asList("2026/2027"), update.yearAdded);
        // The new year's module is not reported as an added module: only the year itself shows up.
        assertTrue(update.moduleAdded.isEmpty() && update.contentUpdated.isEmpty() && update.contentAdded.isEmpty());
    }

    /** Kept: two years. The server adds one before and one between them, and changes the first of three marks. */
    @Test
    public void thePeriodicJobNoticesYearsAddedBeforeAndBetweenKeptOnesAndTheOneChangedMark() throws Exception {
        // The kept copy is compact JSON, so the replacements below use compact patterns; subject()
        // builds the same strings that are later replaced.
        String kept = "{\"state\":\"success\",\"timestamp\":\"$NOW\",\"response\":{"
                + "\"2023/2024\":{\"S1\":{\"Economics\":{\"exams\":[" + subject("Macroeconomics", "12") + "]}}},"
                + "\"2025/2026\":{\"S1\":{\"Data analysis\":{\"exams\":["
                + subject("Python lab", "17") + "," + subject("R lab", "14") + "," + subject("Statistics", "13") + "]}}}}}";
        standIn.write("alice/grades.json", kept);
        // Opening the grades stores this copy as the reference for the job.
        awaitYearTabs(openGrades());
        // Adds 2022/2023 before 2023/2024 and 2024/2025 between the two kept years, and changes
        // Python lab from 17 to 18 while R lab and Statistics keep their marks.
        standIn.write("alice/grades.json", kept
                .replace("{\"2023/2024\"", "{\"2022/2023\":{\"S1\":{}},\"2023/2024\"")
                .replace(",\"2025/2026\"", ",\"2024/2025\":{\"S1\":{}},\"2025/2026\"")
                .replace(subject("Python lab", "17"), subject("Python lab", "18")));

        ObjectGradeUpdate update = runGradesJob();
        // Added years are reported in the order they appear in the response.
        assertEquals(Arrays.asList("2022/2023", "2024/2025"), update.yearAdded);
        assertEquals(1, update.contentUpdated.size());
        assertEquals("Python lab", update.contentUpdated.get(0).getTitle());
        assertEquals("18", update.contentUpdated.get(0).getMark());
        assertTrue(update.moduleAdded.isEmpty() && update.contentAdded.isEmpty());
    }

    /** The grades job as the system runs it; returns the update its notification carries. */
    private ObjectGradeUpdate runGradesJob() {
        JobSchedule job = Robolectric.buildService(JobSchedule.class).create().get();
        // The job is started with null parameters, and the test then waits until the shadow
        // reports it finished.
        job.onStartJob(null);
        StandIn.await(() -> shadowOf(job).getIsJobFinished());
        // Reads the "grades" extra of the notification's tap intent; this throws a
        // NullPointerException if the job posted no grades notification.
        return (ObjectGradeUpdate) shadowOf(gradesNotification().contentIntent).getSavedIntent().getSerializableExtra("grades");
    }

    @Test
    public void offlineTheGradesShowTheKeptCopyWithTheNoInternetMessage() throws Exception {
        PrivateActivity activity = openGrades();
        awaitYearTabs(activity);
        // Deleting the fixture and clearing the active network leave only the kept copy to show.
        Files.delete(standIn.data.resolve("alice/grades.json"));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the static snackbar makes the wait below depend on a snackbar shown by this
        // visit.
        GradesEndpoint.snackbar = null;

        reopenGrades(activity);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs with the newest year first show that the kept copy was drawn.
        StandIn.await(() -> tabs.getTabCount() == 3 && GradesEndpoint.snackbar != null && GradesEndpoint.snackbar.isShownOrQueued());
        assertEquals("2025/2026", tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.no_internet),
                text(GradesEndpoint.snackbar.getView(), com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void aStudentWithoutGradesSeesTheNoGradesMessageAlsoOnTheNextVisit() throws Exception {
        // A successful answer with an empty response object: the student has no year at all.
        standIn.write("alice/grades.json", "{\"state\":\"success\",\"timestamp\":\"2026-01-05 10:00:00 +0100\",\"response\":{}}");
        PrivateActivity activity = openGrades();
        // The same URL the screen fetches, built from the "grades" key; the wait ends once the
        // cached copy under it has state success.
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey("grades") + "grades");
        StandIn.await(() -> "success".equals(GradesEndpoint.fetchCachedGrades(context, url).getState()));

        // The kept copy now has no year: drawing it before the next fetch must not fail.
        ViewPager pager = activity.findViewById(R.id.container);
        reopenGrades(activity);
        // The empty copy gives a single page that holds the internet_text view.
        StandIn.await(() -> pager.getAdapter() instanceof GradesPagerAdapter && pager.getChildCount() == 1
                && pager.getChildAt(0).findViewById(R.id.internet_text) != null);
        assertEquals(context.getString(R.string.no_grades), text(pager.getChildAt(0), R.id.internet_text));
    }

    private static GradeObject parse(String json) {
        // Registers MapObjectDeserializer for GradeObject and parses from a string, with no
        // network or cache involved.
        return new GsonBuilder().registerTypeAdapter(GradeObject.class, new MapObjectDeserializer()).create()
                .fromJson(json, GradeObject.class);
    }

    private static String subject(String title, String mark) {
        // Titles and marks are inserted without escaping, so a quote in either would produce
        // invalid JSON.
        return "{\"title\":\"" + title + "\",\"mark\":\"" + mark + "\"}";
    }

    @Test
    public void theDiffWalkReportsAYearAndAModuleInsertedBeforeExistingOnesAndNoFalseRename() {
        // Local years are 2021/2022, 2023/2024 and 2024/2025, and 2023/2024 has modules B and D;
        // remote inserts 2022/2023, turns B and D into A, B, C, D, and changes mark b from 2 to 5.
        GradeObject local = parse("{\"response\":{"
                + "\"2021/2022\":{\"S\":{\"M\":{\"x\":[" + subject("a", "1") + "," + subject("b", "2") + "," + subject("c", "3") + "]}}},"
                + "\"2023/2024\":{\"S\":{\"B\":{},\"D\":{}}},"
                + "\"2024/2025\":{\"S\":{}}}}");
        GradeObject remote = parse("{\"response\":{"
                + "\"2021/2022\":{\"S\":{\"M\":{\"x\":[" + subject("a", "1") + "," + subject("b", "5") + "," + subject("c", "3") + "]}}},"
                + "\"2022/2023\":{\"S\":{}},"
                + "\"2023/2024\":{\"S\":{\"A\":{},\"B\":{},\"C\":{},\"D\":{}}},"
                + "\"2024/2025\":{\"S\":{}}}}");

        // applyGrades compares the kept response list with the remote object and posts the grades
        // notification that is read next.
        new GradeUpdateChecker(context).applyGrades(local.getResponse(), remote);

        ObjectGradeUpdate update = (ObjectGradeUpdate) shadowOf(gradesNotification().contentIntent)
                .getSavedIntent().getSerializableExtra("grades");
        assertEquals(Arrays.asList("2022/2023"), update.yearAdded);
        // A is added before the existing B and C between B and D; neither may be read as a rename
        // of B or D.
        assertEquals(Arrays.asList("A", "C"), update.moduleAdded);
        List<String> updated = new ArrayList<>();
        for (GradeSubjects subject : update.contentUpdated) {
            updated.add(subject.getTitle() + "=" + subject.getMark());
        }
        // Only b changed; a and c keep marks 1 and 3, so they are not listed.
        assertEquals(Arrays.asList("b=5"), updated);
        assertTrue(update.contentAdded.isEmpty());
    }

    @Test
    public void theParserKeepsResponseBeforeStateAndEverySubjectArrayOfAModule() {
        // The response comes before state in the JSON, and module M has two subject arrays, exams
        // and projects.
        GradeObject grades = parse("{\"response\":{\"2025/2026\":{\"S1\":{\"M\":{"
                + "\"exams\":[" + subject("t1", "10") + "],\"projects\":[" + subject("t2", "12") + "]}}}},"
                + "\"state\":\"success\",\"timestamp\":\"2026-01-01 10:00:00 +0100\"}");
        // State is still read even though it follows the response.
        assertEquals("success", grades.getState());
        assertEquals(1, grades.getResponse().size());
        List<GradeSubjects> subjects = grades.getResponse().get(0).getModules().get(0).getSubjectses();
        // Both arrays end up in one subject list, in the order they appear.
        assertEquals(2, subjects.size());
        assertEquals("t1", subjects.get(0).getTitle());
        assertEquals("t2", subjects.get(1).getTitle());
    }
}
