/*
 * Builds a Retrofit client for the quick-access service and sends the quick-access request
 * asynchronously, using the session's id token. The base URL comes from AppConfigHandler and the
 * OkHttp client from NetworkUtils, both looked up with "quickaccess". The reply is parsed with
 * Gson into a list of QuickAccessResponse.
 */
package com.melvonor.melvonor.endpoint.directory.job;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.directory.adapter.QuickAccessResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuickAccessFetcher extends ContextWrapper {

    public QuickAccessFetcher(Context base) {
        super(base);
    }

    public void fetch() {
        // Retrofit's builder rejects a base URL that does not end in a slash, so the resolved
        // value must end with one.
        String basePath = new AppConfigHandler().resolve(getApplicationContext(), "quickaccess");
        OkHttpClient client = NetworkUtils.createClient(getApplicationContext().getApplicationContext(), "quickaccess");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(basePath).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        EndpointInterface apiService = retrofit.create(EndpointInterface.class);
        // The stored id token is passed as the app key argument of getQuickAccess.
        String appKey = SessionPrefs.getIdToken(getApplicationContext());
        Call<ArrayList<QuickAccessResponse>> response = apiService.getQuickAccess(appKey);
        // enqueue returns at once and runs the request on OkHttp's threads, so fetch ends before
        // any response or failure is delivered.
        response.enqueue(new Callback<ArrayList<QuickAccessResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<QuickAccessResponse>> call, Response<ArrayList<QuickAccessResponse>> response) {
            }

            @Override
            public void onFailure(Call<ArrayList<QuickAccessResponse>> call, Throwable t) {
            }
        });
    }
}
