package com.melvonor.melvonor.utils;

import android.content.Context;

/**
 * The analytics context: the Countly app key and whether the user's (logged-in) names apply.
 * ContextHandlerDefaults holds the default bodies.
 */
public interface ContextHandler {
    String getCountlyAppKey(Context context);

    Boolean isEnabled(Context context);

    /**
     * @return whenEnabled when {@link #isEnabled(Context)}, otherwise whenDisabled
     */
    String getSettingValue(Context context, String whenDisabled, String whenEnabled);
}
