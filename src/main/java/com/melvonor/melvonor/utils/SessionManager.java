package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The user's session: login screen, logged-in state and logout.
 */
public interface SessionManager {
    void navigateToLogin(Activity activity);

    void clearAuthenticator(Context context);

    boolean isLoggedIn(Context context);

    void logout(Context context, boolean callMainActivity);
}
