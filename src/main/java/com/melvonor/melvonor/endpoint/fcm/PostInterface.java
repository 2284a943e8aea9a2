package com.melvonor.melvonor.endpoint.fcm;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Receipts of one message. The base URL is already {messaging host}/receipt/{id}/, so both calls
 * post to it as it is.
 */
public interface PostInterface {
    @POST(".")
    Call<ResponseBody> postReceived(@Header("X-Melvonor-IdToken") String idToken);

    /**
     * The body is {"response": answer}.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST(".")
    Call<ResponseBody> postAnswer(@Header("X-Melvonor-IdToken") String idToken,
                                  @Body JsonObject answer);
}
