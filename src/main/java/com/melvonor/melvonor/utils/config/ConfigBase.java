/*
 * Base ContextWrapper created with a null base context, plus a factory that returns a new, empty,
 * mutable endpoint list on each call.
 */
package com.melvonor.melvonor.utils.config;

import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.Endpoint;

import java.util.ArrayList;

public class ConfigBase extends ContextWrapper {
    protected ConfigBase() {
        super(null);
    }

    public static ArrayList<Endpoint<?>> getEmptyEndpoints() {
        return new ArrayList<>();
    }
}
