/*
 * Retrofit service contract for the app's backend calls. Each method maps to one HTTP request and
 * returns an unexecuted Call whose body the Gson converter decodes into the declared model.
 * Credentials travel as headers in three schemes: an X-Melvonor-Id plus X-Melvonor-Token pair, a
 * single X-Melvonor-IdToken, or, for whoami and grades, the pair plus a timestamp and URL. Callers
 * such as LocationFetcher obtain an implementation through Retrofit.create on a client built with
 * the base URL, and relative paths here resolve against that base.
 */
package com.melvonor.melvonor.endpoint;

import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.endpoint.directory.DirectoryEndpoint;
import com.melvonor.melvonor.endpoint.directory.SimpleDirectoryResponse;
import com.melvonor.melvonor.endpoint.directory.adapter.QuickAccessResponse;
import com.melvonor.melvonor.endpoint.feed.TwitterFeedEndpoint;
import com.melvonor.melvonor.endpoint.grades.parser.GradeObject;
import com.melvonor.melvonor.endpoint.header.adapter.HeaderWhoamiResponse;
import com.melvonor.melvonor.endpoint.jobteaser.JobteaserEndpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.endpoint.youtube.YoutubeEndpoint;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EndpointInterface {
    /**
     * The query is URL-encoded into the path, so a space becomes %20.
     */
    @GET("search/{query}")
    Call<DirectoryEndpoint> getDirectory(@Header("X-Melvonor-Id") String id,
                                         @Header("X-Melvonor-Token") String token,
                                         @Path("query") String query);

    /**
     * With encoded = true, Retrofit inserts the caller's path as given, so a value such as a/b
     * keeps its slash instead of being escaped. The caller must escape any other reserved
     * characters itself.
     */
    @GET("{path}")
    Call<YoutubeEndpoint> getYoutubeVideos(@Path(value = "path", encoded = true) String path,
                                           @Header("X-Melvonor-Id") String id,
                                           @Header("X-Melvonor-Token") String token);

    /**
     * Uses the same raw-path rule as the YouTube call, with only the decoded model differing.
     */
    @GET("{path}")
    Call<TwitterFeedEndpoint> getTwitterPosts(@Path(value = "path", encoded = true) String path,
                                           @Header("X-Melvonor-Id") String id,
                                           @Header("X-Melvonor-Token") String token);

    @GET("planning")
    Call<PlanningEndpoint> getPlanning(@Header("X-Melvonor-Id") String id,
                                       @Header("X-Melvonor-Token") String token);

    @GET("attendance")
    Call<AttendanceEndpoint> getAttendance(@Header("X-Melvonor-Id") String id,
                                           @Header("X-Melvonor-Token") String token);

    /**
     * The events and offers calls decode into the same JobteaserEndpoint model and differ only by
     * path.
     */
    @GET("career/events")
    Call<JobteaserEndpoint> getJobEvents(@Header("X-Melvonor-Id") String id,
                                         @Header("X-Melvonor-Token") String token);

    @GET("career/offers")
    Call<JobteaserEndpoint> getJobOffers(@Header("X-Melvonor-Id") String id,
                                          @Header("X-Melvonor-Token") String token);

    /**
     * The syllabus and google calls decode into WebViewEndpoint and differ only by path.
     */
    @GET("webview/syllabus")
    Call<WebViewEndpoint> getSyllabus(@Header("X-Melvonor-Id") String id,
                                      @Header("X-Melvonor-Token") String token);

    @GET("webview/google")
    Call<WebViewEndpoint> getGoogle(@Header("X-Melvonor-Id") String id,
                                    @Header("X-Melvonor-Token") String token);

    /**
     * This call and the ones below authenticate with a single X-Melvonor-IdToken header instead of
     * the Id and Token pair.
     */
    @GET("quickaccess")
    Call<ArrayList<QuickAccessResponse>> getQuickAccess(@Header("X-Melvonor-IdToken") String idToken);

    @GET("get/{query}")
    Call<SimpleDirectoryResponse> getSimpleDirectory(@Path("query") String query,
                                                     @Header("X-Melvonor-IdToken") String idToken);

    /**
     * The fixed Content-Type header matches the Gson-serialized JsonObject body. This call sends
     * the token and a timestamp but no X-Melvonor-Id.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("subscribe")
    Call<ResponseBody> postForm(@Header("X-Melvonor-Token") String token,
                                @Header("X-Melvonor-Timestamp") String timestamp,
                                @Body JsonObject param);

    /**
     * Along with the Id and Token pair, the caller supplies a timestamp and a URL, and each goes
     * out as its own header.
     */
    @GET("whoami")
    Call<HeaderWhoamiResponse> getWhoami(@Header("X-Melvonor-Id") String id,
                                         @Header("X-Melvonor-Token") String token,
                                         @Header("X-Melvonor-Timestamp") String timestamp,
                                         @Header("X-Melvonor-Url") String url);

    @GET("grades")
    Call<GradeObject> getGrades(@Header("X-Melvonor-Id") String id,
                                @Header("X-Melvonor-Token") String token,
                                @Header("X-Melvonor-Timestamp") String timestamp,
                                @Header("X-Melvonor-Url") String url);

    /**
     * The response must be a JSON array, which is decoded element by element into Plan objects.
     */
    @GET("locations")
    Call<List<Plan>> getLocation(@Header("X-Melvonor-IdToken") String idToken);
}
