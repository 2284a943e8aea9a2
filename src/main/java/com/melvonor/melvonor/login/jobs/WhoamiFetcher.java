/*
 * Asks the server who the logged-in user is and writes the answer into SessionPrefs. fetchWhoami
 * builds a Retrofit client, sends the stored login token as a header and handles the reply
 * asynchronously. On success it saves campus, id token, server id, school and profiles, then
 * replaces the messaging group subscriptions. WhoamiTask calls it with a null callback.
 */
package com.melvonor.melvonor.login.jobs;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.WhoamiModel;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WhoamiFetcher extends ContextWrapper {
    public static final Integer TOTAL_NUMBER_OF_REQUESTS = 2;

    /**
     * Constructor of the WhoamiFetcher
     *
     * @param base Context
     */
    public WhoamiFetcher(Context base) {
        super(base);
    }

    /**
     * Fetcher
     * Fetches data from the server; then, when not null, runs after the answer or the failure
     */
    public void fetchWhoami(Runnable then) {
        AppConfigHandler configHandler = new AppConfigHandler();
        String url = configHandler.resolveKey("");
        // A new HTTP client and Retrofit instance are built on every call; the base URL comes from
        // AppConfigHandler, and NetworkUtils receives the string whoami.
        Retrofit retrofit = new Retrofit.Builder()
                .client(NetworkUtils.createClient(this.getApplicationContext(), "whoami"))
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Login login = retrofit.create(Login.class);
        // getLoginToken ignores its second argument and returns an empty string when no token is
        // stored; the request is still sent in that case.
        Call<WhoamiModel> call = login.getWhoami(SessionPrefs.getLoginToken(getApplicationContext(), ""));

        call.enqueue(new Callback<WhoamiModel>() {
            @Override
            public void onResponse(Call<WhoamiModel> call, Response<WhoamiModel> response) {
                // Non-2xx replies leave every stored value unchanged but still reach the callback
                // below.
                if (response.isSuccessful()) {
                    SessionPrefs.saveCampus(getApplicationContext(), response.body().getResponse().getCampus());
                    SessionPrefs.saveIdToken(getApplicationContext(), response.body().getResponse().getIdToken());
                    SessionPrefs.saveServerId(getApplicationContext(), response.body().getResponse().getServerId());
                    SessionPrefs.saveSchool(getApplicationContext(), response.body().getResponse().getSchool());
                    SessionPrefs.saveProfiles(getApplicationContext(), new HashSet<>(response.body().getResponse().getProfiles()));
                    // Must come before subscribeGroups: it unsubscribes each group saved last time
                    // and clears the PREF_FCM file, so groups the server no longer lists stop
                    // receiving messages.
                    SessionPrefs.unsubscribeGroups(getApplicationContext());
                    Set<String> groups = new HashSet<>();
                    if (!response.body().getResponse().getGroups().equals(new ArrayList<String>())) {
                        groups.addAll(response.body().getResponse().getGroups());
                    }
                    // The all group is always added and the HashSet drops duplicates; for groups
                    // [a, a, b] the stored set is {a, b, all}, and each becomes a topic
                    // subscription.
                    groups.add("all");
                    SessionPrefs.subscribeGroups(getApplicationContext(), groups);
                }
                // Runs on success, on an error status and, below, on network failure alike, so
                // callers cannot tell these outcomes apart from the callback alone.
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onFailure(Call<WhoamiModel> call, Throwable t) {
                if (then != null) {
                    then.run();
                }
            }
        });
    }
}
