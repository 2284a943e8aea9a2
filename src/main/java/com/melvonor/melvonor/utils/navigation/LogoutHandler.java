/*
 * Implements the session operations: checking login state, dropping the active authenticator,
 * opening the login screen and logging out. logout cancels every job this app has scheduled with
 * JobScheduler and wipes stored session data and caches in a fixed sequence. It then optionally
 * restarts at MainActivity; LogoutDialog calls it with true.
 */
package com.melvonor.melvonor.utils.navigation;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.utils.MelvonorAuthenticator;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.SessionManager;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.appschov2.essec.R;

public class LogoutHandler implements SessionManager {

    public void navigateToLogin(Activity activity) {
        // Go to LoginActivity
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK starts the login screen in a new task when one is needed. The slide animation
        // is set right after startActivity because overridePendingTransition applies to the
        // transition just requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void clearAuthenticator(Context context) {
        // Only clears the shared authenticator reference; the context argument is not used.
        MelvonorAuthenticator.activeAuthenticator.set(null);
    }

    public boolean isLoggedIn(Context context)
    {
        return SessionPrefs.isLoggedIn(context);
    }

    /**
     * Clears network state, stored login, user and cache preferences, group subscriptions, badges
     * and the cached FCM, notification center and bookmark lists before any navigation. The
     * periodic jobs are cancelled; the next login schedules them again.
     */
    public void logout(Context context, boolean callMainActivity) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        NetworkUtils.clearNetworkState(context);
        SessionPrefs.clearLogin(context);
        SessionPrefs.clearUser(context);
        SessionPrefs.clearCache(context);
        SessionPrefs.unsubscribeGroups(context);
        AttendanceEndpoint.clearBadges(context);
        // Uses getFcmTag() so that the cleared store is the one FcmAnswerUpdater reads and writes.
        CacheStore.clear(context, FcmAnswerUpdater.getFcmTag());
        CacheStore.clear(context, "notification_center");
        CacheStore.clear(context, "bookmarks");

        // Go to MainActivity
        if(callMainActivity) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity starts alone
            // and Back cannot reach screens from the ended session. NEW_TASK also allows the start
            // from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

}
