/*
 * Requests the plan locations from the backend. The base URL is resolved from the app
 * configuration key "locations", and the request goes through an OkHttp client that NetworkUtils
 * builds for that key. The call authenticates with the session's ID token.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationFetcher extends ContextWrapper {

    public LocationFetcher(Context base) {
        super(base);
    }

    /**
     * Runs synchronously with execute, so it must be called off the main thread. An IOException or
     * ArrayIndexOutOfBoundsException is caught and its stack trace printed, and the method returns
     * normally.
     */
    public void fetchLocations(){
        String idToken;
        String endpoint = "locations";
        String planUrl = new AppConfigHandler().resolveKey(endpoint);
        OkHttpClient client = NetworkUtils.createClient(getApplicationContext(), endpoint);
        idToken = SessionPrefs.getIdToken(getApplicationContext());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(planUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EndpointInterface service = retrofit.create(EndpointInterface.class);
        Call<List<Plan>> planRetrofit = service.getLocation(idToken);

        try {
            planRetrofit.execute();
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
