/*
 * Default body for FcmAnswerHandler.getBaseUrl: it takes the AppConfigHandler base value and cuts
 * one trailing slash, so "a/b/" becomes "a/b".
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

public final class FcmAnswerHandlerDefaults {
    private FcmAnswerHandlerDefaults() {
    }

    public static String getBaseUrl(FcmAnswerHandler handler, Context context) {
        String base = new AppConfigHandler().resolveKey("");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
