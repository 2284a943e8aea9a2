/*
 * Drives the app's push messaging under Robolectric with a logged-in PrivateActivity that is built
 * before each test. Messages are handed to MyFcmListenerService as RemoteMessage objects. The
 * tests then check the notification that gets posted, the dialog DialogActivity shows when that
 * notification is tapped, the history MessagingEndpoint keeps, and the lines the StandIn rule
 * records for each post to the server. The helpers turn UI state into plain lists of visible text
 * so assertions can compare whole rows, and asynchronous effects are awaited by polling. The home
 * controller is shared by the helpers; tap pauses it, so a test that goes on using home after tap
 * resumes it first.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.MessagingEndpoint;
import com.melvonor.melvonor.endpoint.fcm.MyFcmListenerService;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmEndpoint;
import com.melvonor.melvonor.endpoint.fcm.poll.FcmPollEndpoint;
import com.melvonor.melvonor.jobs.resend.JobFcmSchedule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Messaging (issue 10), logged in as alice on the stand-in: push messages handed to the app's
 * messaging service as the system hands them, their notifications and dialogs, the answers and
 * receipts the stand-in records, the messaging section, the dashboard cards and the resend job.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Records each post the app makes as a line of user, path and body, read back through
     * posted().
     */
    @Rule
    public StandIn standIn = new StandIn();

    private Context context;
    /**
     * Holds the controller rather than the activity, so tests can pause and resume the same
     * PrivateActivity around a notification tap.
     */
    private ActivityController<PrivateActivity> home;

    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        // The login is what leaves job 3 scheduled, as the resend test expects.
        home = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup();
    }

    /**
     * Builds one payload object as JSON text and omits the choices key when there are none. For
     * example, ("en", "Lunch", "Which menu?", "Fish", "Pasta") gives
     * {"lang":"en","title":"Lunch","content":"Which menu?","choices":["Fish","Pasta"]}. Values are
     * inserted unescaped, so callers pass no double quotes or backslashes.
     */
    private static String payload(String lang, String title, String content, String... choices) {
        return "{\"lang\":\"" + lang + "\",\"title\":\"" + title + "\",\"content\":\"" + content + "\""
                + (choices.length == 0 ? "" : ",\"choices\":[\"" + String.join("\",\"", choices) + "\"]") + "}";
    }

    /** The host's part: the system hands a push message to the app's messaging service. */
    private static void push(int id, String type, String... payloads) {
        // The data holds the message id as text, its type, and a JSON array of payloads, one per
        // language.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", String.valueOf(id))
                .addData("type", type)
                .addData("payload", "[" + String.join(",", payloads) + "]")
                .build();
        // A new service instance is created for each push, and onMessageReceived runs on the test
        // thread.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
    }

    private Notification notification(int messageId) {
        // Notifications are posted under the message id plus 4, so message 1 shows as notification
        // 5; the shadow returns null when nothing was posted under that id.
        return Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(messageId + 4);
    }

    /** Taps the notification: the app goes to the background and DialogActivity shows the dialog. */
    private AlertDialog tap(Notification notification) {
        // Pausing home first puts the app in the background before DialogActivity starts.
        home.pause();
        // The intent saved in the PendingIntent is replayed to build DialogActivity as the system
        // would start it.
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        return shownDialog(activity.getSupportFragmentManager(), "DialogActivityWrapper");
    }

    private static AlertDialog shownDialog(androidx.fragment.app.FragmentManager manager, String tag) {
        // The dialog fragment is added asynchronously, so its presence is polled before its dialog
        // is read.
        StandIn.await(() -> manager.findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    /** Waits until the stand-in recorded this post (user, path, body). */
    private void awaitPosted(String line) {
        StandIn.await(() -> {
            try {
                // The trailing newline anchors the match to a whole line, so "receipt/1 " with an
                // empty body does not match a line where that receipt carries a body.
                return standIn.posted().contains(line + "\n");
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so a failed read of the record
                // becomes a test failure.
                throw new AssertionError(e);
            }
        });
    }

    private FcmObject stored(int id) {
        // Searches the stored history by id; null means the message was never stored.
        for (FcmObject message : MessagingEndpoint.getHistory(context)) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    /** The visible texts of a view tree, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        StandIn.texts(view, texts);
        return texts;
    }

    /** The list of the pager's page for this endpoint class (the dashboard) or of its only page. */
    private RecyclerView page(Class<?> endpoint) {
        // Stays 0 when the dashboard has no shared items or none of this class, which covers
        // sections that have a single page; with several matches the last one wins.
        int index = 0;
        if (DashboardFragment.getSharedItems() != null) {
            for (int i = 0; i < DashboardFragment.getSharedItems().size(); i++) {
                if (DashboardFragment.getSharedItems().get(i).getClass() == endpoint) {
                    index = i;
                }
            }
        }
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(index).select();
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their section_number argument.
            if (fragment.getView() != null && fragment.getArguments() != null
                    && fragment.getArguments().getInt("section_number") == index) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The rows of a list, each as its visible texts. */
    private static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private List<String> messagesBadge() {
        TabLayout tabs = home.get().findViewById(R.id.tabs);
        // Finds the position of the first dashboard item whose class is FcmEndpoint; that tab's
        // custom view holds the unread badge, read as its texts, for example ["2"].
        int index = DashboardFragment.getSharedItems().indexOf(DashboardFragment.getSharedItems().stream()
                .filter(endpoint -> endpoint.getClass() == FcmEndpoint.class).findFirst().get());
        return texts(tabs.getTabAt(index).getCustomView());
    }

    private void openMessagingSection() {
        NavigationView navigation = home.get().findViewById(R.id.nav_view);
        // The messaging item must be visible in the drawer of a logged-in user before it is
        // selected.
        assertTrue(navigation.getMenu().findItem(R.id.nav_messaging).isVisible());
        home.get().onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_messaging));
        // The section is open once EndpointFragment's current endpoint is a MessagingEndpoint.
        StandIn.await(() -> EndpointFragment.getCurrentEndpoint() instanceof MessagingEndpoint);
    }

    @Test
    public void simpleMessageNotifiesItsTapOpensTheDialogAndTheReceiptIsPosted() {
        push(1, "simple", payload("en", "Library", "The library closes at 18:00 today, sorry."));

        Notification notification = notification(1);
        assertEquals("Library", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.section_messaging), notification.getChannelId());
        // The receipt goes out with an empty body as soon as the message arrives, before any tap.
        awaitPosted("alice receipt/1 ");

        AlertDialog dialog = tap(notification);
        assertTrue(dialog.isShowing());
        assertEquals("The library closes at 18:00 today, sorry.",
                ((TextView) dialog.findViewById(R.id.fcm_dialog_content)).getText().toString());
        // Showing the dialog marks the stored message as read.
        assertTrue(stored(1).isRead());
    }

    @Test
    public void answeringThePollFromItsNotificationRecordsTheAnswerAndTheListShowsIt() {
        openMessagingSection();
        push(2, "multiplechoice", payload("en", "Lunch", "Which menu?", "Fish", "Pasta"));
        RecyclerView list = page(MessagingEndpoint.class);
        // A fresh poll row shows title, content, received date and the not-answered text; the date
        // is read from the stored message, so the check does not depend on the clock.
        StandIn.await(() -> rows(list).equals(List.of(List.of("Lunch", "Which menu?", stored(2).getDateReceived(), "Not answered yet"))));

        AlertDialog dialog = tap(notification(2));
        RadioGroup choices = dialog.findViewById(R.id.fcm_dialog_choices);
        assertEquals(2, choices.getChildCount());
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Resuming home brings the app back to the foreground, where the list must pick up the
        // answer.
        home.resume();

        awaitPosted("alice receipt/2 {\"response\":\"Pasta\"}");
        StandIn.await(() -> rows(list).size() == 1 && rows(list).get(0).contains("Your answer: Pasta"));

        // Back in the app, the list still follows new messages, newest first
        push(3, "simple", payload("en", "Welcome", "Hello"));
        StandIn.await(() -> rows(list).size() == 2);
        // Newest first: message 3 takes the top row.
        assertEquals("Welcome", rows(list).get(0).get(0));
    }

    @Test
    public void emptyOpenAnswerIsRefusedAndAGivenOneLeavesThePollCard() {
        push(4, "openquestion", payload("en", "Feedback", "What should we improve?"));
        assertNotNull(notification(4));
        RecyclerView polls = page(FcmPollEndpoint.class);
        // An open question shows up on the dashboard's polls card.
        StandIn.await(() -> rows(polls).size() == 1 && rows(polls).get(0).get(0).equals("Feedback"));

        polls.getChildAt(0).performClick();
        // Tapping a card opens the dialog on the home activity under the tag "fcm", not through
        // DialogActivity.
        AlertDialog dialog = shownDialog(home.get().getSupportFragmentManager(), "fcm");
        EditText field = dialog.findViewById(R.id.fcm_dialog_answer);
        // Whitespace alone counts as empty: the dialog stays open, the field shows the error, and
        // the message stays unanswered.
        field.setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.fcm_answer_empty), field.getError().toString());
        assertFalse(stored(4).isAnswered());

        field.setText("More coffee");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        awaitPosted("alice receipt/4 {\"response\":\"More coffee\"}");
        assertEquals("More coffee", stored(4).getResponse());
        // Once answered, the poll leaves the card, which then shows only its no_polls row.
        StandIn.await(() -> rows(polls).equals(List.of(List.of(context.getString(R.string.no_polls)))));
    }

    @Test
    public void aMessageThatAlsoNamesItsSenderIsShown() {
        // One more data value, with spaces and a comma
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("id", "15").addData("type", "simple")
                        .addData("sender", "Student office, Cergy campus")
                        .addData("payload", "[" + payload("en", "Library", "Closed today") + "]").build());

        assertEquals("Library", notification(15).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Closed today", stored(15).getPayload().get(0).getContent());
    }

    @Test
    public void sameMessageTwiceShowsOnce() throws IOException {
        // Cancelling every notification between the two pushes means that a notification found
        // under id 9 could only come from the second push.
        push(5, "simple", payload("en", "Exam", "Room change"));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(5, "simple", payload("en", "Exam", "Room change"));

        assertEquals(null, notification(5));
        assertEquals(1, MessagingEndpoint.getHistory(context).size());
        awaitPosted("alice receipt/5 ");
        // Splitting with limit -1 keeps trailing empty pieces, so one receipt gives two pieces and
        // a count of 1.
        assertEquals(1, standIn.posted().split("receipt/5 ", -1).length - 1);
    }

    @Test
    public void messagingSectionListsTheMessagesNewestFirst() {
        push(6, "simple", payload("en", "First", "1"));
        // The three pushes use the three types, so the ordering holds across every kind of
        // message.
        push(7, "multiplechoice", payload("en", "Second", "2", "Yes", "No"));
        push(8, "openquestion", payload("en", "Third", "3"));

        openMessagingSection();
        RecyclerView list = page(MessagingEndpoint.class);
        // Waits for all three rows before reading them, then expects the newest at the top.
        StandIn.await(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Third", "Second", "First"),
                Arrays.asList(rows(list).get(0).get(0), rows(list).get(1).get(0), rows(list).get(2).get(0)));
    }

    @Test
    public void dashboardBadgeCountsTheUnreadMessages() {
        push(9, "simple", payload("en", "One", "1"));
        push(10, "simple", payload("en", "Two", "2"));
        // The badge's only text is the number of unread messages.
        StandIn.await(() -> messagesBadge().equals(List.of("2")));

        // Reading one from the dashboard card
        RecyclerView messages = page(FcmEndpoint.class);
        StandIn.await(() -> messages.getChildCount() == 2);
        // Opening a card row and confirming with the positive button marks that message read.
        messages.getChildAt(1).performClick();
        shownDialog(home.get().getSupportFragmentManager(), "fcm").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> messagesBadge().equals(List.of("1")));

        push(11, "simple", payload("en", "Three", "3"));
        // The card stays at two rows with three messages stored, while the badge still counts the
        // unread ones.
        StandIn.await(() -> messages.getChildCount() == 2);
        assertEquals(List.of("2"), messagesBadge());

        // A poll answered from its notification: back on the dashboard, both cards follow
        push(12, "multiplechoice", payload("en", "Lunch", "Which menu?", "Fish", "Pasta"));
        RecyclerView polls = page(FcmPollEndpoint.class);
        // An unanswered poll counts as unread too, raising the badge to 3.
        StandIn.await(() -> rows(polls).size() == 1 && messagesBadge().equals(List.of("3")));
        AlertDialog dialog = tap(notification(12));
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.fcm_dialog_choices)).getChildAt(0)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        home.resume();
        // Answering from the notification and then resuming home empties the polls card and lowers
        // the badge to 2.
        StandIn.await(() -> rows(polls).equals(List.of(List.of(context.getString(R.string.no_polls)))));
        assertEquals(List.of("2"), messagesBadge());
    }

    @Test
    public void messageShowsInTheDeviceLanguageElseTheDefaultOne() {
        Locale locale = Locale.getDefault();
        // The default locale changes only around the pushes and is restored in finally, so later
        // code keeps its own.
        Locale.setDefault(Locale.FRENCH);
        try {
            // With French as the default, message 12 uses its "fr" payload; message 13 has no "fr"
            // one and falls back to "en", not to its first entry "es".
            push(12, "simple", payload("en", "Closed", "Closed today"), payload("fr", "Fermé", "Fermé aujourd'hui"));
            push(13, "simple", payload("es", "Abierto", "Abierto hoy"), payload("en", "Open", "Open today"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Fermé", notification(12).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open", notification(13).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void receiptAndAnswerFailedWhileTheServerWasDownAreResentByTheJob() {
        String up = System.getProperty(StandIn.HOST_SETTING);
        System.setProperty(StandIn.HOST_SETTING, "http://127.0.0.1:1");
        push(14, "openquestion", payload("en", "Down", "Are you there?"));
        AlertDialog dialog = tap(notification(14));
        ((EditText) dialog.findViewById(R.id.fcm_dialog_answer)).setText("Yes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The "messaging" preferences hold two pending entries: the receipt and the answer that
        // could not be sent.
        StandIn.await(() -> context.getSharedPreferences("messaging", Context.MODE_PRIVATE).getAll().size() == 2);
        System.setProperty(StandIn.HOST_SETTING, up);

        // Job 3, every 4 hours, as the system has it scheduled since the login
        JobInfo scheduled = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3);
        assertEquals(JobFcmSchedule.class.getName(), scheduled.getService().getClassName());
        // The interval is four hours in milliseconds: 4 * 3600 * 1000 = 14,400,000.
        assertEquals(4 * 3600 * 1000L, scheduled.getIntervalMillis());
        JobFcmSchedule job = Robolectric.buildService(JobFcmSchedule.class).create().get();
        // The job is given null parameters; it returns true and finishes in the background.
        assertTrue(job.onStartJob(null));
        StandIn.await(() -> Shadows.shadowOf(job).getIsJobFinished());
        awaitPosted("alice receipt/14 ");
        awaitPosted("alice receipt/14 {\"response\":\"Yes\"}");
        // Both pending entries are removed once they have been posted.
        assertTrue(context.getSharedPreferences("messaging", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
