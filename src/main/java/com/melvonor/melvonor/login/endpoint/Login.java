/*
 * Retrofit service with two GET calls: whoami sends the stored token in a header, and login sends
 * identifier and password headers.
 */
package com.melvonor.melvonor.login.endpoint;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Asynchronous interface
 */
public interface Login {
    @GET("whoami")
    Call<WhoamiModel> getWhoami(@Header("X-Melvonor-Token") String token);
    @GET("login")
    Call<LoginModel> getLogin(@Header("X-Melvonor-Id") String login, @Header("X-Melvonor-Token") String password);
}
