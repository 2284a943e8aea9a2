/*
 * Builds the directory screen's list, a QuickAccessEndpoint first and then a DirectoryEndpoint, in
 * a new mutable list on each call, though Config hides the directory menu item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.directory.DirectoryEndpoint;
import com.melvonor.melvonor.endpoint.directory.QuickAccessEndpoint;

import java.util.ArrayList;

public class DirectoryEndpoints {
    public static ArrayList<Endpoint<?>> getDirectoryEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new QuickAccessEndpoint());
        endpoints.add(new DirectoryEndpoint());

        return endpoints;
    }
}
