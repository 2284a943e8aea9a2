/*
 * Declares two fragment callbacks, on attach and on resume, and three yes/no checks: availability
 * for a context, enabled state for a fragment manager and context, and visibility for a context.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Hooks around a screen's fragments; FragmentHandlerDefaults holds the default bodies.
 */
public interface FragmentHandler {
    void onFragmentAttached(FragmentManager fragmentManager);

    boolean isAvailable(Context context);

    boolean isEnabledFor(FragmentManager fragmentManager, Context context);

    void onFragmentResumed(FragmentManager fragmentManager, Context context);

    boolean isVisibleFor(Context context);
}
