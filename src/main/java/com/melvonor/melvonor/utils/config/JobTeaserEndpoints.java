/*
 * Builds the job screen's list, new on each call: JobteaserEndpoint constructed with 2, then with
 * 0. RoleEndpoints uses 3 for its dashboard card.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.jobteaser.JobteaserEndpoint;

import java.util.ArrayList;

public class JobTeaserEndpoints {
    public static ArrayList<Endpoint<?>> getJobTeaserEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new JobteaserEndpoint(2));
        endpoints.add(new JobteaserEndpoint(0));

        return endpoints;
    }
}
