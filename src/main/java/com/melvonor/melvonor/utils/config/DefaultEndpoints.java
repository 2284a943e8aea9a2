/*
 * Builds the attendance screen's list, new on each call: an AttendanceEndpoint constructed with 2,
 * then one constructed with 0, in that order.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;

import java.util.ArrayList;

public class DefaultEndpoints {
    public static ArrayList<Endpoint<?>> getAttendanceEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new AttendanceEndpoint(2));
        endpoints.add(new AttendanceEndpoint(0));

        return endpoints;
    }
}
