/*
 * Robolectric tests for the feed sections (video list, post tabs, career offers and events), the
 * dashboard banner tiles, the two web pages with fixed addresses, the server-provided pages and
 * the foreground service. Each test opens an activity logged out or logged in, waits with
 * StandIn.await until rows or tiles are present, and reads them through the helpers list and rows,
 * which find a section page's RecyclerView by its "section_number" argument and scroll it item by
 * item. The offline tests cut the network and delete the data files, so only copies kept by an
 * earlier online run can be shown. The default time zone is fixed for every test and restored
 * afterwards, because dates and the Klab notice depend on it.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.service.MelvonorService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Issue 11: the YouTube and Twitter sections and their dashboard tiles, the career events and
 * offers with their dashboard card, the Klab and Chatbot pages, the server-provided page and the
 * foreground service, on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * A new instance per test gives each test its own data directory.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Read per test instance, so it is the application of the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default time zone is JVM-wide; it is kept here so tearDown can put it back after setUp
     * and the Klab test change it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The clients keep the context of the app they were made for; each test has a new app.
        NetworkUtils.clearNetworkState(context);
        // The Paris zone keeps the shown dates fixed and is the zone in which Klab counts as
        // available.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void tearDown() {
        // Restores the saved zone so that later tests in the same JVM are not affected.
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void youtubeListsTheVideosAndASearchNarrowsThem() {
        MainActivity activity = open(R.id.nav_youtube);
        // The wait for all three titles comes before the exact list check.
        StandIn.await(() -> rows(activity, 0, R.id.youtube_title).size() == 3);
        assertEquals(List.of("Welcome to the campus", "Library tour", "Graduation day highlights"), rows(activity, 0, R.id.youtube_title));

        // The uppercase query still finds "Library tour", so the filter ignores case.
        search(activity, "TOUR");
        assertEquals(List.of("Library tour"), rows(activity, 0, R.id.youtube_title));

        // After filtering, position 0 is the only remaining video, the library tour.
        list(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video opens as a VIEW intent on its watch link.
        assertEquals("https://video.example/watch?v=library-tour", video.getDataString());
    }

    @Test
    public void theTwitterTabsListTheirPostsAndASearchLooksInTheText() {
        MainActivity activity = open(R.id.nav_twitter);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The posts section has three tabs.
        assertEquals(3, tabs.getTabCount());
        StandIn.await(() -> rows(activity, 0, R.id.twitter_content).size() == 2);
        assertEquals(List.of("Open day on Saturday: come and visit the campus.", "The library stays open until midnight during exams."),
                rows(activity, 0, R.id.twitter_content));
        // The second tab's rows are awaited without selecting it.
        StandIn.await(() -> rows(activity, 1, R.id.twitter_content).size() == 1);
        assertEquals(List.of("Gala tickets on sale at the cafeteria."), rows(activity, 1, R.id.twitter_content));
        // The third tab is selected before its rows are awaited.
        tabs.getTabAt(2).select();
        StandIn.await(() -> rows(activity, 2, R.id.twitter_content).size() == 1);
        assertEquals(List.of("Internship fair next Tuesday in Building N."), rows(activity, 2, R.id.twitter_content));

        tabs.getTabAt(0).select();
        // Lets the switch back to the first tab settle before the search filters it.
        ShadowLooper.idleMainLooper();
        // The query matches text inside the post, not its start.
        search(activity, "midnight");
        assertEquals(List.of("The library stays open until midnight during exams."), rows(activity, 0, R.id.twitter_content));
    }

    @Test
    public void loggedInTheCareerOffersAndEventsListTheirsAndARowOpensItsLink() {
        PrivateActivity activity = login();
        // The career item is reached through the logged-in navigation menu.
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_jobteaser, 0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(List.of(context.getString(R.string.job_offer), context.getString(R.string.job_event)),
                List.of(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        // Each offer row gives six texts and each event row five, so two offers give 12 and two
        // events give 10.
        StandIn.await(() -> StandIn.page(activity, 0).size() == 12 && StandIn.page(activity, 1).size() == 10);

        assertEquals(List.of("Marketing intern", "Brandly", "Marketing", "Internship", "Paris", "2027-01-31",
                "Junior analyst", "Finbank", "Finance", "Full-time", "La Defense", "2027-03-01"), StandIn.page(activity, 0));
        // An event has no position: its row hides it.
        assertEquals(List.of("Internship fair", "Career center", "Fair", "Building N", "2027-01-20",
                "Consulting workshop", "Consult & Co", "Workshop", "Room A012", "2027-02-03"), StandIn.page(activity, 1));
        // The first offer row shows its logo.
        ImageView logo = list(activity, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jobteaser_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());

        list(activity, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second offer row opens its own link.
        assertEquals("https://career.example/offers/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDashboardCardShowsTheOffers() {
        PrivateActivity activity = login();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The career card is the dashboard's last tab.
        int card = tabs.getTabCount() - 1;
        // Selecting the last tab builds the career card's page.
        tabs.getTabAt(card).select();

        // The card shows the same two offers, 12 texts in all.
        StandIn.await(() -> StandIn.page(activity, card).size() == 12);
        assertEquals("Marketing intern", StandIn.page(activity, card).get(0));
        // Index 6 is the second offer's title, since each offer gives six texts.
        assertEquals("Junior analyst", StandIn.page(activity, card).get(6));
    }

    @Test
    public void theDashboardTilesShowTheFirstPictureAndOpenTheirSectionOnTap() {
        PrivateActivity activity = login();
        // The banner is installed after the long animation time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // tile waits until a tile with this text also shows a bitmap.
        View youtube = tile(activity, "Welcome to the campus");
        View twitter = tile(activity, "Open day on Saturday: come and visit the campus.");
        // The text goes with the picture that loaded: the first one, not the placeholder.
        assertPicture(youtube);
        // Both tiles must end on their real picture, not the placeholder bitmap.
        assertPicture(twitter);

        // Tapping the video tile switches the section; the looper is run so that the title and
        // menu check take effect.
        youtube.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.section_youtube), activity.getTitle().toString());
        assertTrue(activity.getNavigationMenu().findItem(R.id.nav_youtube).isChecked());
        StandIn.await(() -> rows(activity, 0, R.id.youtube_title).size() == 3);

        // Going back to the dashboard builds the banner again, so it is waited on again.
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The post tile is looked up again, because the earlier view belongs to the old banner.
        tile(activity, "Open day on Saturday: come and visit the campus.").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.section_twitter), activity.getTitle().toString());
        StandIn.await(() -> rows(activity, 0, R.id.twitter_content).size() == 2);
    }

    @Test
    public void offlineTheTilesShowWhatTheyKept() throws Exception {
        // The first activity runs online, so each tile gets and keeps its feed.
        PrivateActivity online = login();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tile(online, "Welcome to the campus");
        tile(online, "Open day on Saturday: come and visit the campus.");
        // With the network off and both feed files deleted, nothing new can be fetched.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Files.delete(standIn.data.resolve("common/youtube.json"));
        Files.delete(standIn.data.resolve("common/twitter.json"));

        // Built with no login intent; the tiles can only show what the online run kept.
        PrivateActivity offline = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tile(offline, "Welcome to the campus");
        tile(offline, "Open day on Saturday: come and visit the campus.");
    }

    @Test
    public void offlineEachListShowsItsKeptCopyWithTheLastUpdate() throws Exception {
        // The kept copies were fetched on 5 March.
        for (String file : List.of("common/youtube.json", "common/twitter.json", "common/career/offers.json")) {
            // Replaces the $NOW token with a fixed fetch time, so the last-update date shown
            // offline is known in advance.
            standIn.write(file, new String(Files.readAllBytes(standIn.data.resolve(file)), "UTF-8")
                    .replace("$NOW", "2026-03-05 10:00:00 +0100"));
        }
        // Opening each section once online keeps a copy of each of the three lists.
        PrivateActivity activity = login();
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_youtube, 0);
        StandIn.await(() -> rows(activity, 0, R.id.youtube_title).size() == 3);
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_twitter, 0);
        StandIn.await(() -> rows(activity, 0, R.id.twitter_content).size() == 2);
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_jobteaser, 0);
        StandIn.await(() -> StandIn.page(activity, 0).size() == 12);

        // From here on the network is off and the three files are gone, so each section can only
        // show its kept copy.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String file : List.of("common/youtube.json", "common/twitter.json", "common/career/offers.json")) {
            Files.delete(standIn.data.resolve(file));
        }

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_youtube, 0);
        assertOfflineCopy(activity, R.id.youtube_title, List.of("Welcome to the campus", "Library tour", "Graduation day highlights"));
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_twitter, 0);
        assertOfflineCopy(activity, R.id.twitter_content, List.of("Open day on Saturday: come and visit the campus.",
                "The library stays open until midnight during exams."));
        activity.getNavigationMenu().performIdentifierAction(R.id.nav_jobteaser, 0);
        // Only the offer titles are listed, since the offers file is the one that was kept.
        assertOfflineCopy(activity, R.id.jobteaser_title, List.of("Marketing intern", "Junior analyst"));
    }

    /**
     * The first page shows the no-internet card with the kept copy's date, then the kept rows (the
     * Twitter tab's own cached render once came after its answer and covered it with "No post").
     */
    private void assertOfflineCopy(PrivateActivity activity, int id, List<String> rows) {
        // The section shows what it has at once, then the answer of its request.
        StandIn.await(() -> rows(activity, 0, R.id.internet_text).equals(List.of(
                context.getString(R.string.no_internet_text, "\n" + context.getText(R.string.last_update) + " 5 Mar"))));
        // After the notice has appeared, the kept rows must still be the ones shown.
        assertEquals(rows, rows(activity, 0, id));
    }

    @Test
    public void klabAndChatbotLoadTheirPagesAndOpenOtherLinksOutside() {
        // Outside the Paris time zone, Klab says it is unavailable there.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The login comes after the zone change, so the app reads the New York zone.
        PrivateActivity activity = login();

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_klab, 0);
        ShadowLooper.idleMainLooper();
        WebView klab = webView(activity);
        // The Klab section loads the fixed reservation address.
        assertEquals("https://reservation.affluences.com/site/367", shadowOf(klab).getLastLoadedUrl());
        // The dialog says the service is unavailable in this zone; it is dismissed so it cannot
        // affect the chatbot check.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.unavailable), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.dismiss();
        // The reservation site stays in the page, any other link opens in another app.
        assertFalse(shadowOf(klab).getWebViewClient().shouldOverrideUrlLoading(klab, "https://reservation.affluences.com/site/367/book"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other link returns true and is handed to another app through a started intent.
        assertTrue(shadowOf(klab).getWebViewClient().shouldOverrideUrlLoading(klab, "https://www.campus.example/rooms"));
        assertEquals("https://www.campus.example/rooms", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_chatbot, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.campus.example/portal/chatbot.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // The chatbot page shows no new dialog, so the latest one is still the Klab notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServerProvidedPagesLoadTheUrlTheServerReturnsWithItsHeaders() {
        PrivateActivity activity = login();

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_syllabus, 0);
        ShadowLooper.idleMainLooper();
        // Each server page checks both its address and the cookie header the server answered with.
        assertServerPage(activity, "syllabus.html", "syllabus_session=campus");

        activity.getNavigationMenu().performIdentifierAction(R.id.nav_google, 0);
        ShadowLooper.idleMainLooper();
        assertServerPage(activity, "google.html", "course_session=alice-7f3a9c");
    }

    private static void assertServerPage(PrivateActivity activity, String page, String cookie) {
        WebView view = webView(activity);
        // The URL comes from the server answer, so it is awaited before checking.
        StandIn.await(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The expected base comes from the StandIn.HOST_SETTING system property.
        assertEquals(System.getProperty(StandIn.HOST_SETTING) + "/campus/public/" + page, shadowOf(view).getLastLoadedUrl());
        // The cookie must be sent as a header of the load itself.
        assertEquals(cookie, shadowOf(view).getLastAdditionalHttpHeaders().get("Cookie"));
    }

    /** The mended slip: a page title with no call shows the page's message instead of enqueuing null. */
    @Test
    public void aPageTitleWithNoCallShowsTheErrorMessage() {
        // The about title has no server call behind it, so the page shows its error.
        PrivateActivity activity = openServerPage(R.string.action_about);

        TextView message = activity.findViewById(R.id.webview_message);
        StandIn.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.webview_error), message.getText().toString());
        // The WebView is hidden while the message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void theServiceStartsWithTheAppShowsItsNoticeWhileItWorksThenStops() {
        // Starting the application has already started the service.
        assertEquals(MelvonorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The checks come right after create(), with no waiting.
        MelvonorService service = Robolectric.buildService(MelvonorService.class).create().get();

        // Its notice came off with the foreground when the work was done.
        assertTrue(shadowOf(service).isForegroundStopped());
        // Stopping the foreground also removed the notification.
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertEquals(MelvonorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** Launcher (logged out), then a drawer item. */
    private static MainActivity open(int item) {
        // Builds the logged-out launcher, then selects the drawer item in code.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigationMenu().performIdentifierAction(item, 0);
        return activity;
    }

    private static PrivateActivity login() {
        // StandIn.login returns the intent that carries the session into PrivateActivity.
        return Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
    }

    /** The server-provided page as the app hosts a section: the activity's title picks the page. */
    private static PrivateActivity openServerPage(int title) {
        PrivateActivity activity = login();
        // A single-section list holding only the web page section.
        ArrayList<Endpoint<?>> sections = new ArrayList<>();
        sections.add(new WebViewEndpoint());
        // The title must be set before the adapter is installed, since the title picks which page
        // is loaded.
        activity.setTitle(title);
        activity.getViewPager().setAdapter(new DashboardAdapter(activity.getSupportFragmentManager(), sections, activity));
        // Runs the looper so that the fragment is attached and has started its request.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void search(PublicActivity activity, String query) {
        ((SearchView) activity.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Runs the looper so that the filtered list is laid out before it is read.
        ShadowLooper.idleMainLooper();
    }

    /** The banner tile showing this text, once its picture has loaded. */
    private static View tile(PublicActivity activity, String text) {
        View[] found = new View[1];
        StandIn.await(() -> {
            // The banner is searched for again on each check, because it is installed late and can
            // be rebuilt.
            BannerPager banner = StandIn.find(activity.getWindow().getDecorView(), BannerPager.class);
            for (int i = 0; banner != null && i < banner.getChildCount(); i++) {
                TextView tileText = banner.getChildAt(i).findViewById(R.id.tile_text);
                ImageView image = banner.getChildAt(i).findViewById(R.id.tile_img);
                // A tile counts only once its text matches and its image is a bitmap, which is the
                // sign that a picture has loaded.
                if (tileText != null && text.contentEquals(tileText.getText()) && image.getDrawable() instanceof BitmapDrawable) {
                    found[0] = banner.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // Filled in by the wait, so it is not null here.
        return found[0];
    }

    private static void assertPicture(View tile) {
        ImageView image = tile.findViewById(R.id.tile_img);
        // The placeholder bitmap has "placeholder" in its description; the wait goes on until
        // another bitmap replaces it.
        StandIn.await(() -> !shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription().contains("placeholder"));
    }

    private static WebView webView(PublicActivity activity) {
        // The first WebView found in the activity's window.
        return StandIn.find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** The list of the section page at this position. */
    private static RecyclerView list(PublicActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only attached fragments with arguments are checked; -1 keeps fragments without a
            // section number from matching.
            if (fragment.getView() != null && fragment.getArguments() != null
                    && fragment.getArguments().getInt("section_number", -1) == position) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // Null when the page has not been built yet; rows then returns an empty list.
        return null;
    }

    /** The text of this view in every row of the page's list, scrolling through it. */
    private static List<String> rows(PublicActivity activity, int position, int id) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity, position);
        // An empty list lets callers keep waiting until the page and its adapter exist.
        if (list == null || list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position binds rows that were off screen, so every adapter item
            // can be read.
            list.scrollToPosition(i);
            StandIn.await(() -> !list.isLayoutRequested());
            // Rows without this view, such as a no-internet card, add nothing to the list.
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        // Scrolls back to the top so that later lookups by adapter position find attached rows.
        list.scrollToPosition(0);
        StandIn.await(() -> !list.isLayoutRequested());
        return rows;
    }
}
