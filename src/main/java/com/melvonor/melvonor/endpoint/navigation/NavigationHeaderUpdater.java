/*
 * Fills the navigation drawer header with the signed-in user's name, program, picture and school
 * logo from SessionPrefs, and refreshes those details from the server. refreshLogin paints the
 * stored values at once, then sends a login request built with Retrofit. A successful response
 * saves the new token and user details and repaints the header from them. An unsuccessful response
 * repaints the stored values, and a network failure leaves the header unchanged.
 */
package com.melvonor.melvonor.endpoint.navigation;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.LoginModel;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.image.glide.GlideRequestConfig;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.ImageHelper;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.navigation.NavigationView;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NavigationHeaderUpdater {

    /**
     * View lookups happen right away, but filling the views is queued with post so it runs on the
     * view's UI thread and reads SessionPrefs at that moment, which picks up details saved just
     * before.
     */
    private void populateHeader(NavigationView navigationView) {
        final View headView = navigationView.getHeaderView(0);
        final AppCompatImageView pictureHeader = headView.findViewById(R.id.picture_header);
        final AppCompatTextView userName = headView.findViewById(R.id.user_name);
        final AppCompatTextView program = headView.findViewById(R.id.program);
        final AppCompatTextView promotion = headView.findViewById(R.id.promotion);
        final AppCompatImageView logo = headView.findViewById(R.id.logo_header);
        navigationView.post(() -> {

            Context context = navigationView.getContext();
            // A missing first or last name shows up as the text "null" here, because String.format
            // writes null that way.
            String fullName = String.format("%s %s", SessionPrefs.getFirstname(context), SessionPrefs.getLastname(context));
            userName.setText(fullName);
            String programTerm = SessionPrefs.getProgram(context);
            ImageHelper imageHelper = new ImageHelper();
            imageHelper.setLogo(context, logo);
            // An empty program hides its line instead of leaving a blank gap, and a program that
            // arrives later shows it again. programTerm must not be null, since isEmpty is called
            // on it.
            if (programTerm.isEmpty()) {
                program.setVisibility(View.GONE);
            } else {
                program.setVisibility(View.VISIBLE);
                program.setText(SessionPrefs.getProgram(context));
            }
            String url = SessionPrefs.getPicture(context);
            // The picture loads through the application context with profile_default as its
            // placeholder and a border of 2 dp converted to pixels for the screen density.
            new ImageLoader(navigationView.getContext().getApplicationContext(), new GlideRequestConfig(url, "header")).loadWithBorder(
                    pictureHeader,
                    R.drawable.profile_default,
                    (int) DimensionUtils.dpToPx(navigationView.getResources(), 2.0F), -1);
        });
    }


    /**
     * Shows the stored header immediately, then logs in again with the stored login and password
     * to get the current user and a fresh token. The returned call lets the caller cancel it.
     */
    public Call refreshLogin(NavigationView navigationView, Config config, AppCompatActivity activity, Call loaderCB) {

        // Painting the stored values first keeps the header filled while the network call is in
        // flight.
        populateHeader(navigationView);
        Context c = activity.getApplicationContext();
        AppConfigHandler appConfigHandler = new AppConfigHandler();
        String baseUrl = appConfigHandler.resolveKey("");

        Interceptor interceptor = chain -> chain.proceed(chain.request());
        // GET login takes the password in its token header (Login.getLogin).
        String token = SessionPrefs.getPassword(c);
        OkHttpClient client = NetworkUtils.createClient(activity.getApplicationContext(), "whoami").newBuilder().addInterceptor(interceptor).build();
        Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();

        Login service = retrofit.create(Login.class);

        // Sends the stored login together with the stored password.
        Call<LoginModel> callUser = service.getLogin(SessionPrefs.getLogin(c), token);
        callUser.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {

                // On success the body and its inner response are assumed non-null; a missing one
                // throws inside this callback.
                if (response.isSuccessful()) {
                    String token = response.body().getResponse().getToken();
                    String firstName = response.body().getResponse().getFirstname();
                    String lastName = response.body().getResponse().getLastname();
                    String program = response.body().getResponse().getProgram();
                    String picture = response.body().getResponse().getPicture();
                    // Both the token and the user details are saved before populateHeader runs, so
                    // the repaint reads the fresh values.
                    SessionPrefs.saveLoginToken(c, token);
                    SessionPrefs.saveUserDetails(c, firstName, lastName, program, picture);
                    populateHeader(navigationView);
                } else {
                    populateHeader(navigationView);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {

            }
        });
        // Returned so the caller can cancel the request, for example when the activity is
        // destroyed before it completes.
        return callUser;
    }

}
