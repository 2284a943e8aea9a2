/*
 * Declares two scheduling entry points, each given the loaded Config and a Context: one for all
 * jobs and one for the attendance jobs.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.utils.config.Config;

/**
 * Schedules the app's periodic background jobs.
 */
public interface JobRegistrar {
    void registerJobs(Config config, Context context);

    void registerAttendanceJobs(Config config, Context context);
}
