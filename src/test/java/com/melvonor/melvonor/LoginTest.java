/*
 * Tests login and the session life cycle under Robolectric: field validation, a refused password,
 * per-user drawers and headers, logout, the feedback mail, the whoami job that refreshes profiles
 * and raises the terms notice, the terms dialog at login, and the update prompt. A login starts
 * either from typeAndSubmit on a real LoginActivity or from StandIn.login, whose intent open
 * checks before building PrivateActivity. Session state is read back through SessionPrefs and the
 * application context, and the scheduled jobs are checked through JobScheduler.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.jobs.JobScheduleWhoami;
import com.melvonor.melvonor.login.utils.SessionPrefs;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    private static LoginActivity typeAndSubmit(String login, String password) {
        // Each call builds a new LoginActivity; the click may finish asynchronously, so callers
        // wait on its effects.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_field)).setText(login);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    private static PrivateActivity open(Intent intent) {
        // The intent must target PrivateActivity, so a login that leads elsewhere fails here
        // rather than when the activity is built.
        assertEquals(PrivateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
    }

    private static Menu drawer(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static String header(Activity activity, int id) {
        // Reads a text field from header view 0 of the navigation drawer.
        return ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    private void runWhoamiJob() {
        JobScheduleWhoami job = Robolectric.buildService(JobScheduleWhoami.class).create().get();
        // The job is started with the parameters StandIn.jobParameters supplies, as the system
        // would start it.
        job.onStartJob(StandIn.jobParameters());
    }


    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity activity = typeAndSubmit("alice", "");
        // An empty password sets an error on its field, starts no activity and stores no session.
        assertNotNull(((EditText) activity.findViewById(R.id.password_field)).getError());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(SessionPrefs.isLoggedIn(context));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = typeAndSubmit("alice", "bob-pass");
        View error = activity.findViewById(R.id.login_error);
        // The server answer arrives asynchronously, so the test waits for the error view before
        // checking that nothing else happened.
        StandIn.await(() -> error.getVisibility() == View.VISIBLE);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(SessionPrefs.isLoggedIn(context));
    }

    @Test
    public void eachUserSeesTheDrawerOfTheirProfilesAndTheirHeader() {
        PrivateActivity alice = open(StandIn.login("alice", "alice-pass"));
        StandIn.await(() -> header(alice, R.id.user_name).equals("Alice Martin"));
        assertEquals("Grande Ecole", header(alice, R.id.program));
        assertTrue(drawer(alice).findItem(R.id.nav_grades).isVisible());
        // The student profile sees the grades item but not attendance.
        assertFalse(drawer(alice).findItem(R.id.nav_attendance).isVisible());
        // The periodic jobs are scheduled once logged in
        assertNotNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2));

        // A second login on the same app replaces the session, and the header and drawer follow
        // the new user's profiles.
        PrivateActivity bob = open(StandIn.login("bob", "bob-pass"));
        StandIn.await(() -> header(bob, R.id.user_name).equals("Bob Durand"));
        assertEquals("Executive MBA", header(bob, R.id.program));
        assertTrue(drawer(bob).findItem(R.id.nav_attendance).isVisible());
    }

    @Test
    public void logoutReturnsToThePublicScreen() {
        PrivateActivity activity = open(StandIn.login("alice", "alice-pass"));
        // Logout asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SessionPrefs.isLoggedIn(context));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(drawer(main).findItem(R.id.nav_grades).isVisible());
        assertTrue(drawer(main).findItem(R.id.nav_plan).isVisible());
        // A private screen opened while logged out logs out again
        PrivateActivity stale = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        // The periodic jobs go with the session: none is left, and the whoami job raises no terms notice
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        runWhoamiJob();
        // With the session gone, running the whoami job posts no notification with id 14, the
        // terms notice.
        assertNull(Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14));
        // The next login schedules them again
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        open(StandIn.login("alice", "alice-pass"));
        assertNotNull(scheduler.getPendingJob(2));
    }

    @Test
    public void theFeedbackItemWritesAnEmail() {
        PrivateActivity activity = open(StandIn.login("alice", "alice-pass"));
        // Calls the drawer handler directly; the started intent wraps the SENDTO mail in
        // EXTRA_INTENT.
        activity.onNavigationItemSelected(drawer(activity).findItem(R.id.nav_feedback));
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the mail URI is the address held in email_feedback.
        assertEquals(context.getString(R.string.email_feedback), mail.getData().getSchemeSpecificPart());
    }


    @Test
    public void theWhoamiJobRefreshesTheProfilesFromTheServer() throws Exception {
        StandIn.login("alice", "alice-pass");
        String user = new String(java.nio.file.Files.readAllBytes(standIn.data.resolve("users/alice.properties")), "UTF-8");
        // Adds the executive profile to the user's server-side record; the stored session still
        // lists only student.
        standIn.write("users/alice.properties", user.replace("profiles=student", "profiles=student,executive"));
        runWhoamiJob();
        // The job updates the stored profiles asynchronously, so the test waits for the change.
        StandIn.await(() -> SessionPrefs.getProfiles(context).contains("executive"));
        // Built without an intent, the activity reads the stored session, whose profiles now show
        // attendance.
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        assertTrue(drawer(activity).findItem(R.id.nav_attendance).isVisible());
    }

    @Test
    public void newTermsRaiseTheNotificationWhoseTapShowsThem() {
        StandIn.login("alice", "alice-pass");
        // Storing 0 as the accepted terms version makes the whoami job post notification 14.
        SessionPrefs.saveVersionCode(context, 0);
        runWhoamiJob();
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14);
        assertNotNull(notification);
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent opens MainActivity, which forwards to the private screen where the
        // fragment tagged cgu shows the terms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        PrivateActivity activity = open(Shadows.shadowOf(main).getNextStartedActivity());
        DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cgu");
        assertNotNull(terms);
        assertTrue(terms.getDialog().isShowing());
    }

    private static AlertDialog termsAtLogin(LoginActivity activity) {
        // Login completes asynchronously, so the test waits until the terms fragment is attached.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("cgu") != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cgu")).getDialog();
    }

    @Test
    public void backOrNoOnTheTermsAtLoginDropsTheSessionAndAcceptingThemOpensThePrivateScreen() {
        // Version 0 makes the terms dialog appear on each of the three logins below.
        SessionPrefs.saveVersionCode(context, 0);
        LoginActivity declined = typeAndSubmit("alice", "alice-pass");
        // Back on the dialog drops the session, finishes the login screen and starts MainActivity.
        termsAtLogin(declined).onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(SessionPrefs.isLoggedIn(context));
        assertTrue(declined.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(declined).getNextStartedActivity().getComponent().getClassName());
        // "No" declines the same way
        LoginActivity refused = typeAndSubmit("alice", "alice-pass");
        termsAtLogin(refused).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SessionPrefs.isLoggedIn(context));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        LoginActivity activity = typeAndSubmit("alice", "alice-pass");
        AlertDialog dialog = termsAtLogin(activity);
        // The positive button is enabled as soon as the dialog shows.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), next.getComponent().getClassName());
        // Accepting stores the number from the cgu_version resource as the accepted terms version.
        assertEquals(Integer.parseInt(context.getString(R.string.cgu_version)), SessionPrefs.getVersionCode(context));
    }

    @Test
    public void theUpdatePromptOpensTheStoreAndClosesItsHost() {
        // The UPDATE_URL extra holds the app id, which DialogActivity shows under the tag update.
        Intent intent = new Intent(context, DialogActivity.class).putExtra("UPDATE_URL", "com.example.app");
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("update")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The store link is the market details URI built from that id, and the host activity
        // finishes afterwards.
        assertEquals("market://details?id=com.example.app", Shadows.shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(host.isFinishing());
    }
}
