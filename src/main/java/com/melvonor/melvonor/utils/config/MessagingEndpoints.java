/*
 * Returns a new mutable list holding a single MessagingEndpoint, which Config shows for the
 * messaging menu item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.fcm.MessagingEndpoint;

import java.util.ArrayList;

public class MessagingEndpoints {
    public static ArrayList<Endpoint<?>> getMessagingEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new MessagingEndpoint());

        return endpoints;
    }
}
