/*
 * Contract for resolving keys to strings, with or without a Context, for listing strings for
 * endpoints, and for a release step that takes a Context.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.endpoint.Endpoint;

import java.util.ArrayList;
import java.util.List;

public interface ValueResolver {
    String resolve(Context context, String key);

    String resolveKey(String key);

    List<String> collectEndpointValues(ArrayList<Endpoint<?>> endpoints, Context context);

    void release(Context context);
}
