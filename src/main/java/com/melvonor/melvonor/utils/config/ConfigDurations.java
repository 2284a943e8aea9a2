/*
 * Millisecond spans from DateUtils: a day, half a day (43,200,000), and a refresh interval equal
 * to the half day.
 */
package com.melvonor.melvonor.utils.config;

import android.text.format.DateUtils;

public class ConfigDurations {
    public static Long getDayInterval() {
        return DateUtils.DAY_IN_MILLIS;
    }

    public static Long getHalfDayInterval() {
        return DateUtils.DAY_IN_MILLIS / 2;
    }

    public static Long getRefreshInterval() {
        return getHalfDayInterval();
    }
}
