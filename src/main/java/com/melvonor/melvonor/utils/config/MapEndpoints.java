/*
 * Returns a new mutable list holding a single PlanTab, which Config shows for the map menu item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.appschomap.PlanTab;

import java.util.ArrayList;

public class MapEndpoints {
    public static ArrayList<Endpoint<?>> getMapEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new PlanTab());

        return endpoints;
    }
}
