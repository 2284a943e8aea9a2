/*
 * Asks the user to confirm logout in an alert dialog built on the given activity. OK clears the
 * session, starts MainActivity and finishes the current activity stack; Cancel only closes the
 * dialog.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.LogoutPrompt;
import com.melvonor.appschov2.essec.R;

public class LogoutDialog implements LogoutPrompt {

    public void showLogoutDialog(Context context, AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getString(R.string.logout_msg))
                .setTitle(context.getString(R.string.action_logout));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Clear user and app data in preferences & go to MainActivity
            new LogoutHandler().logout(activity, true);
            // Runs after logout has started MainActivity in a fresh task. It ends this activity
            // and those below it that share its affinity.
            activity.finishAffinity();});
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

}
