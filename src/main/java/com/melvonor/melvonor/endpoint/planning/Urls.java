/*
 * Retrofit API for two GET requests relative to the configured base URL, each sending the session
 * token in the X-Melvonor-Token header. One returns a web view address and headers for a given
 * URL; the other returns a syllabus by id.
 */
package com.melvonor.melvonor.endpoint.planning;

import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.endpoint.planning.adapter.SyllabusModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Urls {

	@GET("webview/google")
	Call<WebViewEndpoint> getCallWebView(
		@Header("X-Melvonor-Token") String token,
		@Query("url") String url
	);


	@GET("syllabus/{syllabus_path}")
	Call<SyllabusModel> getSyllabus(
		@Header("X-Melvonor-Token") String token,
		@Path("syllabus_path") String syllabus
	);
}
