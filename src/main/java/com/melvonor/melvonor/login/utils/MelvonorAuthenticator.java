package com.melvonor.melvonor.login.utils;

import android.content.Context;

import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.LoginModel;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Answers a 401 on an authenticated call by logging in again with the stored credentials: the new
 * login token is stored and the call is retried once with it. Cleared at logout.
 */
public class MelvonorAuthenticator implements Authenticator {
    public static final AtomicReference<MelvonorAuthenticator> activeAuthenticator = new AtomicReference<>();

    private final Context context;

    private MelvonorAuthenticator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The authenticator of the current session, created on first use.
     */
    public static MelvonorAuthenticator get(Context context) {
        activeAuthenticator.compareAndSet(null, new MelvonorAuthenticator(context));
        return activeAuthenticator.get();
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Only calls that carry the login token are retried, and only once
        if (response.request().header("X-Melvonor-Token") == null || response.priorResponse() != null
                || SessionPrefs.getPassword(context).isEmpty()) {
            return null;
        }
        Login login = new Retrofit.Builder()
                .baseUrl(new AppConfigHandler().resolveKey(""))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Login.class);
        retrofit2.Response<LoginModel> loginResponse = login.getLogin(SessionPrefs.getLogin(context), SessionPrefs.getPassword(context)).execute();
        if (!loginResponse.isSuccessful() || loginResponse.body() == null || loginResponse.body().getResponse().getToken().isEmpty()) {
            return null;
        }
        String token = loginResponse.body().getResponse().getToken();
        SessionPrefs.saveLoginToken(context, token);
        return response.request().newBuilder().header("X-Melvonor-Token", token).build();
    }
}
