/*
 * Implements ContextHandler by forwarding each of its three methods to the matching
 * ContextHandlerDefaults method, passing itself first and the other arguments unchanged; it keeps
 * no state of its own.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import com.melvonor.melvonor.utils.ContextHandler;
import com.melvonor.melvonor.utils.ContextHandlerDefaults;

public class DefaultContextHandler implements ContextHandler {
    @Override
    public String getCountlyAppKey(Context context) {
        return ContextHandlerDefaults.getCountlyAppKey(this, context);
    }

    @Override
    public Boolean isEnabled(Context context) {
        return ContextHandlerDefaults.isEnabled(this, context);
    }

    @Override
    public String getSettingValue(Context context, String value, String defaultValue) {
        return ContextHandlerDefaults.getSettingValue(this, context, value, defaultValue);
    }
}
