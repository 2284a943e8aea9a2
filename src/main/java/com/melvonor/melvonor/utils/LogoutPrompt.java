/*
 * Declares one callback that shows the logout dialog for a context and activity.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface LogoutPrompt {
    void showLogoutDialog(Context context, AppCompatActivity activity);
}
