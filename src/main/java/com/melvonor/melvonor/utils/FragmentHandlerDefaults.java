/*
 * Each static method takes the handler first, followed by the parameters of the matching
 * FragmentHandler method, so an implementation can forward with
 * FragmentHandlerDefaults.isAvailable(this, context) and the like. None of the arguments are read:
 * the callbacks do nothing and the checks return true for any input.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Default bodies of FragmentHandler: nothing to do, and every fragment is available, enabled and
 * visible.
 */
public final class FragmentHandlerDefaults {
    private FragmentHandlerDefaults() {
    }

    public static void onFragmentAttached(FragmentHandler handler, FragmentManager fragmentManager) {
    }

    public static boolean isAvailable(FragmentHandler handler, Context context) {
        return true;
    }

    public static boolean isEnabledFor(FragmentHandler handler, FragmentManager fragmentManager, Context context) {
        return true;
    }

    public static void onFragmentResumed(FragmentHandler handler, FragmentManager fragmentManager, Context context) {
    }

    public static boolean isVisibleFor(FragmentHandler handler, Context context) {
        return true;
    }
}
