/*
 * Each default body takes the handler first. Sections are always enabled and visible, and
 * onConfigLoaded does nothing. The load-error text depends on the page title, and server paths are
 * made absolute against the AppConfigHandler base.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

public final class SectionHandlerDefaults {
    private SectionHandlerDefaults() {
    }

    public static boolean isSectionEnabled(SectionHandler handler, Context context, int position) {
        return true;
    }

    public static String getLoadErrorMessage(SectionHandler handler, Context context, String pageTitle) {
        // Only a title exactly equal to the syllabus action's string gets the no-syllabus text;
        // any other title, null included, gets the generic web view error.
        if (context.getString(R.string.action_syllabus).equals(pageTitle)) {
            return context.getString(R.string.no_syllabus);
        }
        return context.getString(R.string.webview_error);
    }

    /**
     * A path relative to the API host gets the host in front; a full URL stays as it is.
     */
    public static String getAbsoluteUrl(SectionHandler handler, String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading "/" is dropped before appending, so "/a/b" and "a/b" both become base +
        // "a/b"; a null path is returned as null above.
        return new AppConfigHandler().resolveKey("") + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static void onConfigLoaded(SectionHandler handler, Config config) {
    }

    public static boolean isSectionVisible(SectionHandler handler, Context context, int position) {
        return true;
    }
}
