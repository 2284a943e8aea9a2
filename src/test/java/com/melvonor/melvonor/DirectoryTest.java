/*
 * Robolectric tests that drive the directory screens (quick access, search, a person's detail,
 * bookmarks, the background job) and the logged-out campus contacts against the data files of the
 * StandIn rule. Small helpers turn a view tree into one string of its visible texts, each followed
 * by "|", so a whole page is checked with one equality. Any result that arrives later is first
 * gated by StandIn.await on a condition, such as the last expected row or the refresh control
 * turning off, and only then asserted exactly. Some tests rewrite people.jsonl or delete a data
 * file partway through, so the next request gets a different answer than the one already on
 * screen.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.contactmap.ContactDetailActivity;
import com.melvonor.melvonor.endpoint.directory.DetailDirectoryActivity;
import com.melvonor.melvonor.endpoint.directory.SearchDirectoryActivity;
import com.melvonor.melvonor.endpoint.directory.adapter.DirectoryResponse;
import com.melvonor.melvonor.endpoint.directory.job.JobScheduleDirectory;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;

/**
 * Issue 8: the directory section (quick access, search, contact detail, bookmarks, background
 * prefetch) against the stand-in, and the campus contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own rule and data
     * directory; person, people and the offline test read and change files under standIn.data.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void quickAccessListsTheStandInsRows() {
        PrivateActivity activity = directory().get();
        // The wait is on the last of the four rows, so the full-string comparison below does not
        // run against a partly filled list.
        StandIn.await(() -> texts(page(activity, 0)).contains("Security"));

        assertEquals("Reception|IT Help Desk|Library|Security|", texts(page(activity, 0)));
        View library = row(page(activity, 0), "Library");
        // The library row has no phone number, so only its phone button is disabled while its mail
        // button stays enabled.
        assertFalse(library.findViewById(R.id.phone).isEnabled());
        assertTrue(library.findViewById(R.id.mail).isEnabled());
        // A long click on the reception phone button should put the number on the clipboard, which
        // is read back below.
        row(page(activity, 0), "Reception").findViewById(R.id.phone).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+33 1 00 00 00 00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void searchListsMatchingPeopleAndSaysWhenTheQueryIsTooShortOrNotFound() {
        PrivateActivity activity = directory().get();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_search_directory, 0);
        // The search screen is built from the intent the toolbar action started, so it receives
        // whatever extras the host put in.
        SearchDirectoryActivity search = Robolectric.buildActivity(SearchDirectoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View results = search.findViewById(R.id.recycler_view);

        // A one-letter query is too short: the list shows only the limit message, which gives the
        // single text "message|".
        submit(search, "a");
        StandIn.await(() -> texts(results).equals(search.getString(R.string.limit_search) + "|"));
        submit(search, "Walter");
        // The not-found message comes after the query, here "Walter " plus the resource text.
        StandIn.await(() -> texts(results).equals("Walter " + search.getString(R.string.search_not_found) + "|"));
        submit(search, "ann");
        // The wait is on the last expected match; each result adds two texts, name then title, so
        // three people give six parts.
        StandIn.await(() -> texts(results).contains("Joanna"));
        assertEquals("Anne Martin|Registrar|Hannah Lee|Professor of Finance|Joanna Smith|Librarian|", texts(results));
    }

    @Test
    public void aPersonsDetailShowsTheirRowsAndPicture() throws IOException {
        // Only the session is needed here; the intent that login returns is not used, because the
        // search screen is built with no intent.
        StandIn.login("alice", "alice-pass");
        SearchDirectoryActivity search = Robolectric.buildActivity(SearchDirectoryActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        submit(search, "anne");
        StandIn.await(() -> texts(results).contains("Anne Martin"));
        // The detail refreshes the row's data from get/{uid}.
        people(people().replace("\"Registrar\"", "\"Head Registrar\""));
        // The clicked row still holds the old "Registrar" data, while people.jsonl now says "Head
        // Registrar", so only the detail's own refresh can show the new title.
        results.getChildAt(0).performClick();

        DetailDirectoryActivity detail = Robolectric.buildActivity(DetailDirectoryActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        StandIn.await(() -> texts(detail.findViewById(R.id.swipe_to_refresh)).contains("Head Registrar"));
        // The expected order is header, the three action labels, then the phone, the two e-mail
        // and the office rows, each value followed by its label.
        assertEquals("Anne Martin|Head Registrar|Student Affairs|Example Institute|Call|E-mail|Locate|"
                        + "+33 1 00 00 10 01|Main|anne.martin@campus.example|Main|registrar@campus.example|office|Room A105|",
                texts(detail.findViewById(R.id.swipe_to_refresh)));
        // The picture's Glide request is stored in the view's tag, which the next wait reads.
        ImageView picture = detail.findViewById(R.id.picture_detail);
        // The picture's own request (not its placeholder) has succeeded.
        StandIn.await(() -> ((Request) picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete());
    }

    @Test
    public void bookmarkingShowsThemInTheBookmarksTabAndUnbookmarkingRemovesThem() throws IOException {
        // The controller is kept so that the host can be taken through stop and restart after each
        // bookmark change.
        ActivityController<PrivateActivity> host = directory();
        PrivateActivity activity = host.get();
        // With nothing bookmarked yet, the bookmarks page shows only the empty message.
        StandIn.await(() -> texts(page(activity, 1)).equals(activity.getString(R.string.no_bookmark) + "|"));

        // Bookmarks p1002 from its detail screen, opened directly rather than through the list.
        toggleBookmark(detailOf(person("p1002")));
        // The bookmarks page is checked only after the host has gone through stop, restart and
        // resume.
        host.pause().stop().restart().start().resume();
        StandIn.await(() -> texts(page(activity, 1)).equals("Hannah Lee|Professor of Finance|"));

        ((RecyclerView) page(activity, 1).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Opens the detail from the bookmarked row's click and toggles again, which must leave the
        // tab empty.
        toggleBookmark(Robolectric.buildActivity(DetailDirectoryActivity.class, shadowOf(activity).getNextStartedActivity()));
        host.pause().stop().restart().start().resume();
        StandIn.await(() -> texts(page(activity, 1)).equals(activity.getString(R.string.no_bookmark) + "|"));
    }

    @Test
    public void theRegisteredJobKeepsQuickAccessForOfflineUse() throws Exception {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
        Context context = RuntimeEnvironment.getApplication();
        // Setting up the logged-in activity must already have registered the directory job with
        // JobScheduler.
        assertTrue(context.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(JobScheduleDirectory.class.getName())));
        // The cache key is the configured base address for "quickaccess" with "quickaccess"
        // appended.
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey("quickaccess") + "quickaccess");
        // Nothing is cached before the job runs, so the copy found later can only have come from
        // the job.
        assertNull(CacheStore.readResponse(context, url, "quickaccess"));

        JobScheduleDirectory job = Robolectric.buildService(JobScheduleDirectory.class).create().get();
        job.onStartJob(StandIn.jobParameters());
        // The wait needs both the job to report that it finished and the cached answer to be
        // readable.
        StandIn.await(() -> shadowOf(job).getIsJobFinished() && CacheStore.readResponse(context, url, "quickaccess") != null);

        // Offline, and the server no longer answers: the tab shows the kept list.
        Files.delete(standIn.data.resolve("common/quickaccess.json"));
        // No active network info makes the app treat the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Reselects the directory so the quick-access page loads again, now without network or a
        // server file.
        activity.onNavigationItemSelected(activity.getNavigationMenu().findItem(R.id.nav_directory));
        StandIn.await(() -> texts(page(activity, 0)).contains("Security"));
        // The no-internet notice, formatted with an empty argument, comes first, then the four
        // cached rows.
        assertEquals(context.getString(R.string.no_internet_text, "") + "|Reception|IT Help Desk|Library|Security|",
                texts(page(activity, 0)));
    }

    @Test
    public void loggedOutTheCampusContactsShowFourCardsAndACardOpensItsDetail() {
        // MainActivity is the logged-out screen; the contacts item is reached through its
        // navigation drawer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contact, 0);
        // The pager only exists once the contacts section has been attached.
        StandIn.await(() -> activity.findViewById(R.id.contact_pager) != null);
        ViewPager pager = activity.findViewById(R.id.contact_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View card = pager.getChildAt(0);
        // The first card shows only the campus name and address.
        assertEquals("Example Institute Main Site|1 Example Avenue, 00001 Sampletown|", texts(card));

        // Taps closer than 300 ms to the previous one are ignored: tap until one opens the detail.
        Intent[] opened = new Intent[1];
        // The one-element array carries the started intent out of the lambda, which cannot assign
        // a local variable.
        StandIn.await(() -> {
            card.performClick();
            return (opened[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        // The detail is built from the intent that the card click started.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, opened[0]).setup().get();
        // The texts are read from the parent of the campus name, which holds the whole detail
        // block, including hours and the visit label.
        assertEquals("Example Institute Main Site|1 Example Avenue, 00001 Sampletown|+00 0 00 00 00 01|"
                        + detail.getString(R.string.hour_cergy) + "|" + detail.getString(R.string.virtual_visit) + "|",
                texts((View) detail.findViewById(R.id.campus_name).getParent()));
    }

    /** Slip: a refreshed contact whose picture became empty crashed the screen (charAt(0) of ""). */
    @Test
    public void aContactWhosePictureWasRemovedStillRefreshes() throws IOException {
        StandIn.login("alice", "alice-pass");
        // The person is read before the file is changed, so the intent still carries the old
        // picture path while the refresh returns an empty one.
        DirectoryResponse joanna = person("p1003");
        people(people().replace("pictures/joanna.png", ""));
        DetailDirectoryActivity detail = detailOf(joanna).setup().get();
        // The refresh control turns off when the refresh has finished; this is the same marker
        // toggleBookmark uses.
        StandIn.await(() -> !detail.findViewById(R.id.swipe_to_refresh).isEnabled());
        // The name is still shown after the refresh, so the screen was not torn down.
        assertEquals("Joanna Smith", ((TextView) detail.findViewById(R.id.name_detail)).getText().toString());
    }

    /** Slip: locating started the map from the application context, which throws. */
    @Test
    public void locateOpensTheAddressOnAMap() {
        StandIn.login("alice", "alice-pass");
        DetailDirectoryActivity detail = detailOf(person("p1001")).setup().get();
        detail.findViewById(R.id.map_button).performClick();
        // The office value becomes the daddr parameter, with its space encoded as %20.
        assertEquals("http://maps.google.com/maps?daddr=Room%20A105",
                shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    /** Slip: "add to contacts" exported the department as the job title. */
    @Test
    public void addToContactsExportsTheTitleAsJobTitle() {
        StandIn.login("alice", "alice-pass");
        DetailDirectoryActivity detail = detailOf(person("p1001")).setup().get();
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The add action starts a contacts insert intent, whose extras are checked one by one.
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Anne Martin", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.NAME).toString());
        // The job title extra must hold the title, not the department.
        assertEquals("Registrar", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("+33 1 00 00 10 01", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The second e-mail is exported as the secondary e-mail.
        assertEquals("registrar@campus.example", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
    }

    /** Slip: a long press on a phone or e-mail row copied it, then also dialed or mailed on release. */
    @Test
    public void longPressingAPhoneOrMailRowOnlyCopiesIt() {
        StandIn.login("alice", "alice-pass");
        DetailDirectoryActivity detail = detailOf(person("p1001")).setup().get();
        StandIn.await(() -> !detail.findViewById(R.id.swipe_to_refresh).isEnabled());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checks the first row of the phone list and the first row of the e-mail list in turn.
        for (int rows : new int[] {R.id.phone_number, R.id.mail_1}) {
            View row = ((ViewGroup) detail.findViewById(rows)).getChildAt(0).findViewById(R.id.row_info);
            longPress(row);
            assertEquals(((TextView) row.findViewById(R.id.value)).getText().toString(),
                    clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // No started activity means that releasing the finger neither dialed nor opened mail.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    /** Slip: leaving the search while a query was pending left its loading dialog shown. */
    @Test
    public void leavingTheSearchWithAQueryPendingClosesItsDialog() {
        StandIn.login("alice", "alice-pass");
        // The controller is kept so that the screen can be destroyed while the query is still
        // pending.
        ActivityController<SearchDirectoryActivity> search = Robolectric.buildActivity(SearchDirectoryActivity.class).setup();
        submit(search.get(), "anne");
        // Submitting shows a loading dialog, which is the latest dialog at this point.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        search.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /** Logs in and selects the (hidden) directory item by code. */
    private static ActivityController<PrivateActivity> directory() {
        // Logs in through the intent that StandIn.login returns and sets the activity up fully.
        ActivityController<PrivateActivity> host = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup();
        // The directory item is selected in code instead of by a tap in the drawer.
        host.get().onNavigationItemSelected(host.get().getNavigationMenu().findItem(R.id.nav_directory));
        return host;
    }

    /** The view of the directory section's page (0 quick access, 1 bookmarks). */
    private static View page(PublicActivity activity, int section) {
        // Each section fragment carries its index in the "section_number" argument.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EndpointFragment && fragment.getArguments().getInt("section_number") == section) {
                return fragment.getView();
            }
        }
        // Throwing here makes a missing page fail at once instead of returning null.
        throw new AssertionError("no page " + section);
    }

    /** The quick-access row with this title. */
    private static View row(View page, String title) {
        // Only rows attached to the RecyclerView are searched, so the row must be laid out on
        // screen.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only if its whole text is exactly the title, so a row with any other
            // visible text never matches.
            if (texts(list.getChildAt(i)).equals(title + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void submit(SearchDirectoryActivity search, String query) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, true);
    }

    /** The contact screen of a directory row, as DirectoryViewHolder opens it. */
    private static ActivityController<DetailDirectoryActivity> detailOf(DirectoryResponse person) {
        // Returns the controller without setting it up, so callers can change the data first and
        // choose when it starts.
        return Robolectric.buildActivity(DetailDirectoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailDirectoryActivity.class).putExtra("DATA", person));
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View view) {
        // The same down time is used for both events so that they form one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the main looper past the long-press timeout lets the pending long-press callback
        // fire before the finger is lifted.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up event at the same point ends the gesture; the looper is then run again for any
        // work that follows.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the contact screen, waits for its refresh, taps the bookmark item and closes it. */
    private static void toggleBookmark(ActivityController<DetailDirectoryActivity> detail) {
        // Setting up starts the detail's refresh, which must finish before the bookmark item is
        // used.
        detail.setup();
        StandIn.await(() -> !detail.get().findViewById(R.id.swipe_to_refresh).isEnabled());
        ((Toolbar) detail.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bookmark, 0);
        // Destroying the screen after the toggle mirrors leaving it.
        detail.pause().stop().destroy();
    }

    /** A person of the stand-in's directory. */
    private DirectoryResponse person(String uid) {
        // Each line of people.jsonl is one JSON person; the first line containing the exact
        // key-value text for the uid is parsed with Gson.
        try {
            for (String line : Files.readAllLines(standIn.data.resolve("people.jsonl"))) {
                // The match needs the exact "uid":"value" spelling with no space after the colon.
                if (line.contains("\"uid\":\"" + uid + "\"")) {
                    return new Gson().fromJson(line, DirectoryResponse.class);
                }
            }
        } catch (IOException e) {
            // Wraps the read error so that the test fails at once.
            throw new AssertionError(e);
        }
        throw new AssertionError("no person " + uid);
    }

    private String people() throws IOException {
        // The whole file is read as UTF-8 so that callers can edit it with a string replace.
        return new String(Files.readAllBytes(standIn.data.resolve("people.jsonl")), "UTF-8");
    }

    private void people(String content) throws IOException {
        // Writing through the rule changes what later requests are answered with.
        standIn.write("people.jsonl", content);
    }


    /** The visible texts of a view tree, each followed by "|". */
    private static String texts(View view) {
        // StandIn.texts fills the list with the tree's texts; each one is then followed by "|".
        // For example, "Library" alone gives "Library|", and an empty tree gives "".
        List<String> texts = new ArrayList<>();
        StandIn.texts(view, texts);
        return texts.stream().map(text -> text + "|").collect(Collectors.joining());
    }
}
