package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.utils.config.Config;

/**
 * Section queries; SectionHandlerDefaults holds the default bodies.
 */
public interface SectionHandler {
    boolean isSectionEnabled(Context context, int position);

    /**
     * The message shown in place of a web page (named by its title) that could not be loaded.
     */
    String getLoadErrorMessage(Context context, String pageTitle);

    /**
     * The loadable (absolute) URL of a server path.
     */
    String getAbsoluteUrl(String path);

    void onConfigLoaded(Config config);

    boolean isSectionVisible(Context context, int position);
}
