/*
 * Runs the campus map screen under Robolectric against the data served by the StandIn rule, and
 * drives it only through its views: opening it from the drawer, tapping rows, typing searches,
 * pressing back and following the intents it starts. The private helpers all follow one pattern.
 * They act on the UI, then poll with StandIn.await until the list, detail or fragment reaches the
 * state the step expects, because loading and tap handling finish asynchronously. Tests about the
 * kept locations run the JobPlanSchedule service first, so MelvonorMapFragment.getPlans and
 * MapLocationHelper read what that job stored. A test may rewrite or delete the served file to
 * change what the next load sees.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.appschomap.ImageActivity;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapDetail;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.PinView;
import com.melvonor.melvonor.endpoint.appschomap.job.JobPlanSchedule;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.MapLocationHelper;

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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Issue 9: the campus map (drawer item nav_plan, logged out) on the stand-in's locations, its
 * search, detail, plan image, back steps, MelvonorMapDetail and the daily locations job.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * A fresh StandIn for each test; its data directory is what the map screen and the daily job
     * load, and write or delete on it changes the next load.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The Robolectric application is replaced for each test, so this field is read again for each
     * test instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshClients() {
        // The clients keep the context of the app they were made for; each test has a new app.
        NetworkUtils.clearNetworkState(context);
    }

    /**
     * A row's title carries the count in parentheses; for Building A it matches the two floors
     * that the next test lists under it.
     */
    @Test
    public void theMapListsTheCampusLocations() {
        MainActivity activity = openMap();

        assertEquals("Campus map", activity.getTitle().toString());
        assertEquals(List.of("Building A (2) | Main building, reception on the ground floor. See https://www.campus.example/building-a",
                "Building N (2) | Student services and cafeteria"), rows(activity));
    }

    @Test
    public void aLocationOpensItsSublocationsAndItsDetailWithDirections() {
        MainActivity activity = openMap();

        // Waits on the fragment's depth instead of a fixed delay, tapping again until the map has
        // accepted the tap.
        tap(activity, 0, () -> map(activity).getNavigationDepth() == 1);

        assertEquals(List.of("Ground floor (2) | Reception, library entrance", "First floor (1)"), rows(activity));
        assertEquals("Building A", text(activity, R.id.map_detail_title));
        TextView description = detailRow(activity).findViewById(R.id.detail);
        // The address in the description must have become a clickable URLSpan, not just plain
        // text; links[0] is the first such span.
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals("https://www.campus.example/building-a", links[0].getURL());
        // The direction button starts an ACTION_VIEW intent whose data is a maps query with a
        // fixed percent-encoded prefix followed by the location's title.
        detailRow(activity).findViewById(R.id.direction).performClick();
        Intent directions = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=3%20Avenue%20Bernard%20Hirsch%2C%20Cergy%2CBuilding%20A", directions.getDataString());
    }

    @Test
    public void searchingARoomFindsItWithItsBuilding() {
        MainActivity activity = openMap();

        // setQuery with submit false only fires the text listener; idling the main looper lets the
        // filtered list settle, and each hit's second line is its path of parents.
        search(activity, "a105");
        assertEquals(List.of("Room A105 | Building A › First floor"), rows(activity));

        // A room found by search opens straight at depth 3 (building, floor, room), and opening it
        // clears the query.
        tap(activity, 0, () -> map(activity).getNavigationDepth() == 3);
        assertEquals("Room A105", text(activity, R.id.map_detail_title));
        assertEquals(List.of("Room A105 | Classroom, 40 seats"), rows(activity));
        assertEquals("", ((SearchView) activity.findViewById(R.id.map_search)).getQuery().toString());
    }

    @Test
    public void backWalksOutStepByStep() {
        MainActivity activity = openMap();
        // Captured before any navigation so that each later back step can be compared with the
        // original top list.
        List<String> top = rows(activity);

        // A location's detail: back closes it and the sheet goes back to the top list.
        tap(activity, 0, () -> map(activity).getNavigationDepth() == 1);
        back(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.map_detail).getVisibility());
        assertEquals(top, rows(activity));

        // A search opened over a location: back closes the search, the location's list stays.
        tap(activity, 1, () -> map(activity).getNavigationDepth() == 1);
        search(activity, "reception");
        assertEquals(List.of("Reception | Building A › Ground floor"), rows(activity));
        back(activity);
        assertEquals(List.of("Cafeteria | Open 11:30-14:30", "Room N201 | Computer lab"), rows(activity));
        assertEquals("", ((SearchView) activity.findViewById(R.id.map_search)).getQuery().toString());
        // Then the top list, then the sheet comes down to its anchor, then the map is left.
        back(activity);
        assertEquals(top, rows(activity));
        // At depth 0 the sheet is still expanded; the next back lowers it to half-expanded, and
        // only the back after that finishes the activity.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, map(activity).getSheetBehavior().getState());
        back(activity);
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, map(activity).getSheetBehavior().getState());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Logged in, the drawer host is PrivateActivity: back from a location stays in the map. */
    @Test
    public void backFromALocationStaysInTheMapWhenLoggedIn() {
        // StandIn.login builds the launch intent of a logged-in session; the map is then opened by
        // calling the drawer handler directly.
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
        activity.onNavigationItemSelected(activity.getNavigationMenu().findItem(R.id.nav_plan));
        // map_list can be null until the fragment's view exists, hence the null check inside the
        // poll.
        StandIn.await(() -> activity.findViewById(R.id.map_list) != null
                && ((RecyclerView) activity.findViewById(R.id.map_list)).getChildCount() > 0);
        tap(activity, 0, () -> map(activity).getNavigationDepth() == 1);

        back(activity);

        assertFalse(activity.isFinishing());
        // Depth is back at 0 and the detail is hidden, yet the activity stays open, unlike
        // MainActivity, which finishes after enough backs.
        assertEquals(0, map(activity).getNavigationDepth());
        assertEquals(View.GONE, activity.findViewById(R.id.map_detail).getVisibility());
    }

    @Test
    public void aRoomsPlanOpensWithItsPin() {
        MainActivity activity = openMap();
        search(activity, "cafeteria");
        // The cafeteria sits at depth 2 (building, then place), one level above a room that lies
        // on a floor.
        tap(activity, 0, () -> map(activity).getNavigationDepth() == 2);

        // The intent the plan button started is replayed into a freshly built ImageActivity to
        // check what that screen shows.
        activity.findViewById(R.id.map_plan_button).performClick();
        Intent plan = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), plan.getComponent().getClassName());
        Activity image = Robolectric.buildActivity(ImageActivity.class, plan).setup().get();
        PinView pinView = image.findViewById(R.id.img_test);
        // The plan image loads asynchronously; the pin and progress checks only mean something
        // once PinView reports ready.
        StandIn.await(pinView::isReady);

        assertEquals("Cafeteria", image.getTitle().toString());
        // PointF equality compares both x and y, so the pin must be exactly (90, 110).
        assertEquals(new PointF(90, 110), pinView.getPin());
        assertEquals(View.GONE, image.findViewById(R.id.progress_img).getVisibility());
    }

    @Test
    public void aKnownLocationOpensTheMapDetailOnIt() {
        // MapLocationHelper decides from the list the daily job kept, so the job runs before any
        // lookup.
        runDailyJob();
        Activity from = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A title the kept list contains leads to MelvonorMapDetail instead of an external maps
        // intent.
        MapLocationHelper.openLocation(from, "Room A105");
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MelvonorMapDetail.class.getName(), next.getComponent().getClassName());
        MelvonorMapDetail detail = Robolectric.buildActivity(MelvonorMapDetail.class, next).setup().get();
        // Lets the posted work finish so the title and the sheet are filled in before the asserts
        // read them.
        ShadowLooper.idleMainLooper();

        assertEquals("Room A105", detail.getTitle().toString());
        assertEquals("Room A105", text(detail, R.id.map_detail_title));
        // Back resets the map to its top list, then leaves the screen.
        backKey(detail);
        assertEquals(View.GONE, detail.findViewById(R.id.map_detail).getVisibility());
        assertFalse(detail.isFinishing());
        backKey(detail);
        assertTrue(detail.isFinishing());

        // A place the map doesn't know gets directions instead.
        MapLocationHelper.openLocation(from, "Amphi Z");
        assertEquals("http://maps.google.com/maps?daddr=Amphi%20Z", Shadows.shadowOf(from).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDailyJobRefreshesTheKeptList() throws Exception {
        runDailyJob();
        assertEquals(List.of("Building A", "Building N"), titles(MelvonorMapFragment.getPlans(context)));

        // One entry with an empty sublocations array is enough for the job to accept and keep it.
        standIn.write("common/locations.json", "[{\"title\": \"Building K\", \"sublocations\": []}]");
        runDailyJob();
        assertEquals(List.of("Building K"), titles(MelvonorMapFragment.getPlans(context)));
        assertTrue(MapLocationHelper.hasLocation(context, "Building K"));
    }

    @Test
    public void theKeptListShowsWhenTheServerFails() throws Exception {
        runDailyJob();
        // With the served file gone the next fetch fails, so the screen has to fall back on what
        // the earlier job run kept.
        Files.delete(standIn.data.resolve("common/locations.json"));

        MainActivity activity = openMap();
        ShadowLooper.idleMainLooper();

        assertEquals(2, rows(activity).size());
        // The message view stays hidden: when a kept list exists, the failed fetch is not reported
        // on screen.
        assertEquals(View.GONE, activity.findViewById(R.id.map_message).getVisibility());
    }

    /** The mended slip: a row that hid an empty description shows the next one it is given. */
    @Test
    public void aReusedRowShowsItsDescriptionAgain() throws Exception {
        // A screenful of places without a description, then places with one.
        StringBuilder places = new StringBuilder("[");
        // Places 1 to 20 get an empty description and 21 to 40 get "About i". Forty rows are more
        // than one screen, so scrolling to the end must recycle row views that first showed an
        // empty description.
        for (int i = 1; i <= 40; i++) {
            // The comma is prepended only from the second entry on; for example, i = 21 appends
            // {"title": "Place 21", "description": "About 21"}.
            places.append(i > 1 ? "," : "").append("{\"title\": \"Place ").append(i)
                    .append("\", \"description\": \"").append(i > 20 ? "About " + i : "").append("\"}");
        }
        standIn.write("common/locations.json", places.append("]").toString());
        MainActivity activity = openMap();
        RecyclerView list = activity.findViewById(R.id.map_list);
        assertEquals("Place 1", rows(activity).get(0));
        // Keeps the very View objects laid out first, to prove afterwards that some of them were
        // reused.
        List<View> firstRows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            firstRows.add(list.getChildAt(i));
        }

        // A scroll far past the end just stops at the last item, so Place 40 ends up in view.
        list.scrollBy(0, 100000);

        List<String> shown = rows(activity);
        assertEquals("Place 40 | About 40", shown.get(shown.size() - 1));
        int reused = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            reused += firstRows.contains(list.getChildAt(i)) ? 1 : 0;
            // The back-reference \1 requires the description's number to equal the title's, as in
            // "Place 27 | About 27"; a reused row still hiding its description would read "Place
            // 27" and fail.
            assertTrue(shown.get(i), shown.get(i).matches("Place (\\d+) \\| About \\1"));
        }
        // Without at least one reused view the loop above would not have checked recycling at all.
        assertTrue(reused > 0);
    }

    /** Launcher (logged out), drawer item nav_plan, until the locations are listed. */
    private static MainActivity openMap() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_plan, 0);
        // The list exists and has a child only once the locations have loaded and been laid out.
        StandIn.await(() -> {
            RecyclerView list = activity.findViewById(R.id.map_list);
            return list != null && list.getChildCount() > 0;
        });
        return activity;
    }

    /**
     * Takes a PublicActivity so that both MainActivity and PrivateActivity can be passed, and
     * returns the first map fragment the host holds.
     */
    private static MelvonorMapFragment map(PublicActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MelvonorMapFragment) {
                return (MelvonorMapFragment) fragment;
            }
        }
        // Fails the test at once instead of handing back null.
        throw new AssertionError("no map");
    }

    /** Each row shown in the sheet's list: its title, then " | " and its second line when shown. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.map_list);
        // Waits until no layout is pending, so the children reflect the adapter's latest data.
        StandIn.await(() -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row carries either desc_plan or hierarchy_plan as its second line; whichever one
            // the row has is read.
            TextView second = row.findViewById(R.id.desc_plan) != null ? row.findViewById(R.id.desc_plan) : row.findViewById(R.id.hierarchy_plan);
            // A hidden or empty second line adds nothing, so the result is "First floor (1)" for
            // one row and "Ground floor (2) | Reception, library entrance" for another.
            rows.add(((TextView) row.findViewById(R.id.title_plan)).getText()
                    + (second.getVisibility() == View.VISIBLE && second.length() > 0 ? " | " + second.getText() : ""));
        }
        return rows;
    }

    /** Taps a row until the map takes it: taps within 300 ms of the last one are ignored. */
    private static void tap(Activity activity, int position, BooleanSupplier taken) {
        RecyclerView list = activity.findViewById(R.id.map_list);
        StandIn.await(() -> {
            // Every poll taps again; findViewHolderForAdapterPosition needs the row laid out, and
            // the repeated tap gets past the window in which taps are ignored.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            return taken.getAsBoolean();
        });
    }

    private static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.map_search)).setQuery(query, false);
        // Runs the posted filtering work before the caller reads the rows.
        ShadowLooper.idleMainLooper();
    }

    private static View detailRow(Activity activity) {
        RecyclerView detail = activity.findViewById(R.id.map_detail);
        // The detail list holds exactly one row once its content is bound.
        StandIn.await(() -> detail.getChildCount() == 1);
        return detail.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void back(Activity activity) {
        // Calls onBackPressed directly, whereas backKey goes through key dispatch.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** The back key as the system delivers it: down, then up. */
    private static void backKey(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(List<Plan> plans) {
        List<String> titles = new ArrayList<>();
        for (Plan plan : plans) {
            titles.add(plan.getTitle());
        }
        return titles;
    }

    /** Job 5 as the system runs it, until it says it is finished. */
    private static void runDailyJob() {
        // create() runs onCreate; onStartJob returning true means the work goes on in the
        // background, which is why the shadow's finished flag is polled.
        JobPlanSchedule job = Robolectric.buildService(JobPlanSchedule.class).create().get();
        // StandIn.jobParameters supplies the JobParameters the system would pass.
        assertTrue(job.onStartJob(StandIn.jobParameters()));
        StandIn.await(() -> Shadows.shadowOf(job).getIsJobFinished());
    }
}
