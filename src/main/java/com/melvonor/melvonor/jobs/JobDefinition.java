package com.melvonor.melvonor.jobs;

/**
 * A periodic background job: its JobService, its job id, its period and the preference flag
 * that records that it is scheduled.
 */
public class JobDefinition {

    private final String flag;
    private final int id;
    private final Class<?> service;
    private final Long periodMs;

    public JobDefinition(String flag, int id, Class<?> service, Long periodMs) {
        this.flag = flag;
        this.id = id;
        this.service = service;
        this.periodMs = periodMs;
    }

    public String getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public Class<?> getService() {
        return service;
    }

    public Long getPeriodMs() {
        return periodMs;
    }
}
