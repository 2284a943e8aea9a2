/*
 * Builds lists of periodic job definitions, each with a flag name, a number, a job class and an
 * interval, and hands each list to JobSchedule.scheduleJobs. registerJobs schedules the sync,
 * whoami and FCM jobs, then calls registerAttendanceJobs. One call to registerJobs therefore
 * schedules all six jobs in two batches.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import com.melvonor.melvonor.endpoint.appschomap.job.JobPlanSchedule;
import com.melvonor.melvonor.endpoint.attendance.jobs.JobScheduleAttendance;
import com.melvonor.melvonor.endpoint.directory.job.JobScheduleDirectory;
import com.melvonor.melvonor.jobs.JobDefinition;
import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.jobs.resend.JobFcmSchedule;
import com.melvonor.melvonor.login.jobs.JobScheduleWhoami;
import com.melvonor.melvonor.utils.JobRegistrar;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.ConfigDurations;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules the periodic background jobs. Flag names and numbers 1 to 6 are unique across both
 * methods.
 */
public class JobRegistry implements JobRegistrar {

    /**
     * The context argument is only passed on; the scheduling itself uses
     * config.getApplicationContext(), here and in registerAttendanceJobs.
     */
    public void registerJobs(Config config, Context context) {

        List<JobDefinition> definitions = new ArrayList<>();

        // Jobs 1 and 4 share config.getSyncInterval() and job 3 uses config.getPollInterval(). The
        // whoami, plan and directory jobs take fixed durations from ConfigDurations.
        definitions.add(new JobDefinition("alarm_set_flag", 1, JobSchedule.class, config.getSyncInterval()));
        definitions.add(new JobDefinition("alarm_set_flag_whoami", 2, JobScheduleWhoami.class, ConfigDurations.getRefreshInterval()));
        definitions.add(new JobDefinition("alarm_set_flag_fcm", 3, JobFcmSchedule.class, config.getPollInterval()));

        JobSchedule.scheduleJobs(config.getApplicationContext(), definitions);

        registerAttendanceJobs(config, context);
    }

    /**
     * Public so the attendance jobs can be scheduled alone; its numbers 4 to 6 must not reuse 1
     * to 3.
     */
    public void registerAttendanceJobs(Config config, Context context) {

        List<JobDefinition> definitions = new ArrayList<>();

        definitions.add(new JobDefinition("alarm_set_flag_attendance", 4, JobScheduleAttendance.class, config.getSyncInterval()));
        // The plan and directory jobs run on day and half-day durations rather than any Config
        // value, so a changed config does not change their intervals.
        definitions.add(new JobDefinition("alarm_set_flag_plan", 5, JobPlanSchedule.class, ConfigDurations.getDayInterval()));
        definitions.add(new JobDefinition("alarm_set_flag_directory", 6, JobScheduleDirectory.class, ConfigDurations.getHalfDayInterval()));

        JobSchedule.scheduleJobs(config.getApplicationContext(), definitions);
    }

}
