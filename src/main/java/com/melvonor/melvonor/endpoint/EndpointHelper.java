package com.melvonor.melvonor.endpoint;

import android.content.Context;

/**
 * Default bodies of {@link Endpoint}'s optional members: a section that handles no data push
 * or no query ignores it.
 */
public final class EndpointHelper {

    private EndpointHelper() {
    }

    public static void onDataChanged(Endpoint<?> endpoint, Object data, Context context) {
    }

    public static void filter(Endpoint<?> endpoint, String query) {
    }
}
