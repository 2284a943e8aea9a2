/*
 * Returns a new mutable list holding a single GradesEndpoint, which Config shows for the grades
 * menu item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.gradeview.GradesEndpoint;

import java.util.ArrayList;

public class GradesEndpoints {
    public static ArrayList<Endpoint<?>> getGradesEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new GradesEndpoint());

        return endpoints;
    }
}
