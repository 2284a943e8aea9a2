/*
 * createClient builds one client per key and keeps it in a static map, guarded by the class lock.
 * Each client's interceptor copies every successful GET body into CacheStore before handing the
 * response back. clearNetworkState empties both the map and those stored bodies, so later
 * createClient calls build fresh clients.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvonor.melvonor.utils.cache.CacheStore;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client per cache key. Each client keeps the body of every successful GET under its
 * key, so CacheStore.readResponse gives it back when offline.
 */
public final class NetworkUtils {

    /**
     * Guarded by the class monitor: createClient is static synchronized, and clearNetworkState
     * locks NetworkUtils.class.
     */
    private static final Map<String, OkHttpClient> clients = new HashMap<>();

    private NetworkUtils() {
    }

    public static synchronized OkHttpClient createClient(Context context, final String key) {
        OkHttpClient client = clients.get(key);
        if (client == null) {
            // Keeps the application context, so a client that lives in the static map does not
            // hold an activity.
            final Context appContext = context.getApplicationContext();
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        if (response.isSuccessful() && "GET".equals(request.method())) {
                            // peekBody copies the body without consuming it, so the caller can
                            // still read the returned response. Long.MAX_VALUE sets no size limit,
                            // so the whole body is held in memory.
                            CacheStore.writeResponse(appContext, request.url(), key, response.peekBody(Long.MAX_VALUE).string());
                        }
                        return response;
                    })
                    .build();
            clients.put(key, client);
        }
        return client;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A null manager and no active network both count as offline.
        return info != null && info.isConnected();
    }

    /**
     * Drops the clients and every kept response (at logout).
     */
    public static void clearNetworkState(Context context) {
        synchronized (NetworkUtils.class) {
            clients.clear();
        }
        CacheStore.clearResponses(context);
    }
}
