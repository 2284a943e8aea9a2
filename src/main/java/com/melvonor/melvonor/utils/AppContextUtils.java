/*
 * Gives a random per-install device id that is stored in private shared preferences on first use.
 * It can also build a context whose resources use a given locale.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.UUID;

/**
 * The install's device id, and contexts in another language.
 */
public class AppContextUtils {

    private static final String PREFS = "PREF_DEVICE";
    private static final String DEVICE_ID = "DEVICE_ID";

    private final Context context;

    public AppContextUtils(Context context) {
        // Keeps the application context when there is one, so holding this object does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A random id made once per install.
     */
    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID, null);
        // Only the first call creates an id. apply writes to disk later, but the in-memory
        // preferences return the new id at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public static Context wrapWithLocale(Context base, Locale locale) {
        // The configuration is copied, so the base context's own configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The returned context loads resources for the given locale; base keeps its own.
        return base.createConfigurationContext(configuration);
    }
}
