/*
 * Returns a new mutable list holding a single PlanningEndpoint, which Config shows for the
 * planning menu item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;

import java.util.ArrayList;

public class PlanningEndpoints {
    public static ArrayList<Endpoint<?>> getPlanningEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new PlanningEndpoint());

        return endpoints;
    }
}
