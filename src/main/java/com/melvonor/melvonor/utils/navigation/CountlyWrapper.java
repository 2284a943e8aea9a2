package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import ly.count.android.sdk.Countly;

/**
 * The analytics context (see DefaultContextHandler), and whether events can be recorded now.
 */
public class CountlyWrapper extends DefaultContextHandler {

    /**
     * True when Countly is set up and the user's names apply.
     */
    public Boolean isCountlyAvailable(Context context) {
        return Countly.sharedInstance().isInitialized() && isEnabled(context);
    }
}
