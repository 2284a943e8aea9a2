/*
 * Process-wide holder of three feature booleans, created lazily on the first getInstance and
 * shared by every caller. All start true, and Config rewrites them from the session's profiles.
 */
package com.melvonor.melvonor.utils.config;

public final class FeatureFlags {
    private static FeatureFlags instance = null;

    private boolean planningEnabled;
    private boolean jobTeaserEnabled;
    private boolean gradesEnabled;

    private FeatureFlags() {
        super();

        planningEnabled = true;
        jobTeaserEnabled = true;
        gradesEnabled = true;
    }

    /**
     * Creation is synchronized so that only one instance is made; the getters and setters are not
     * synchronized.
     */
    public static synchronized FeatureFlags getInstance()
    {
        if (instance == null) {
            instance = new FeatureFlags();
        }

        return instance;
    }

    public boolean isGradesEnabled() {
        return gradesEnabled;
    }

    public boolean isJobTeaserEnabled() {
        return jobTeaserEnabled;
    }

    public boolean isPlanningEnabled() {
        return planningEnabled;
    }

    public void setGradesEnabled(boolean gradesEnabled) {
        this.gradesEnabled = gradesEnabled;
    }

    public void setJobTeaserEnabled(boolean jobTeaserEnabled) {
        this.jobTeaserEnabled = jobTeaserEnabled;
    }

    public void setPlanningEnabled(boolean planningEnabled) {
        this.planningEnabled = planningEnabled;
    }
}
