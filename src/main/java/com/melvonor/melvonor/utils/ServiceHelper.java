/*
 * Static helpers around ValueResolver and the service: key lookup goes to the resolver's
 * one-argument resolveKey, the service is stopped through the given Context, and an endpoint list
 * is mapped to its titles.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.content.Intent;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.service.MelvonorService;

import java.util.ArrayList;
import java.util.List;

public final class ServiceHelper {
    public static String resolve(ValueResolver vr, Context context, String key)  {
        return vr.resolveKey(key);
    }

    public static void stopService(ValueResolver vr, Context context) {
      context.stopService(new Intent(context, MelvonorService.class));
    }

    /**
     * The unchecked cast accepts any raw list, so a non-Endpoint element fails with
     * ClassCastException in the loop; titles keep input order, and an empty list gives an empty
     * result.
     */
    public static List collectEndpointValues(ValueResolver vr, ArrayList rawEndpoints, Context context) {
        final ArrayList<Endpoint<?>> endpoints = (ArrayList<Endpoint<?>>) rawEndpoints;

        final List<String> results = new ArrayList<>();

        for(final Endpoint<?> endpoint : endpoints) {
            results.add(endpoint.getTitle(context));
        }

        return results;
    }
}
