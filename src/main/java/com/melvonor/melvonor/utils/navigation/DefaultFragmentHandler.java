/*
 * Implements FragmentHandler by forwarding each of its five callbacks to the matching
 * FragmentHandlerDefaults method, with itself as the first argument. It has no fields, so every
 * answer comes from those defaults.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.melvonor.melvonor.utils.FragmentHandler;
import com.melvonor.melvonor.utils.FragmentHandlerDefaults;

public class DefaultFragmentHandler implements FragmentHandler {
    @Override
    public void onFragmentAttached(FragmentManager fragment) {
        FragmentHandlerDefaults.onFragmentAttached(this, fragment);
    }

    @Override
    public boolean isAvailable(Context context) {
        return FragmentHandlerDefaults.isAvailable(this, context);
    }

    /**
     * The parameter named fragment is a FragmentManager here, and it is passed on unchanged
     * together with the context.
     */
    @Override
    public boolean isEnabledFor(FragmentManager fragment, Context context) {
        return FragmentHandlerDefaults.isEnabledFor(this, fragment, context);
    }

    @Override
    public void onFragmentResumed(FragmentManager fragment, Context context) {
        FragmentHandlerDefaults.onFragmentResumed(this, fragment, context);
    }

    @Override
    public boolean isVisibleFor(Context context) {
        return FragmentHandlerDefaults.isVisibleFor(this, context);
    }
}
