/*
 * Static default bodies for ContextHandler, each taking the handler as its first parameter. The
 * key comes from a string resource, and enabling follows the login state.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.login.utils.SessionPrefs;

public final class ContextHandlerDefaults {
    private ContextHandlerDefaults() {
    }

    /**
     * The Countly app key.
     */
    public static String getCountlyAppKey(ContextHandler handler, Context context) {
        return context.getString(R.string.countly_app_key);
    }

    /**
     * True when a user is logged in.
     */
    public static Boolean isEnabled(ContextHandler handler, Context context) {
        return SessionPrefs.isLoggedIn(context);
    }

    public static String getSettingValue(ContextHandler handler, Context context, String whenDisabled, String whenEnabled) {
        // Goes through handler.isEnabled, so an implementation that overrides isEnabled changes
        // the value picked here too. For example, with the default isEnabled and a logged-in user,
        // whenEnabled is returned.
        return handler.isEnabled(context) ? whenEnabled : whenDisabled;
    }
}
