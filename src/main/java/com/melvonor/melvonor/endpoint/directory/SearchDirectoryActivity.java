/*
 * Lets the user search the directory service and lists the matches in a SearchDirectoryAdapter.
 * onCreate wires the search field, back button, list and a loading dialog. Each submitted query
 * shows the dialog, and queries of three or more characters are sent as a Retrofit request whose
 * callback closes it and replaces the results. The latest request is kept in searchCall so
 * onDestroy can cancel it. The active flag is set in onCreate and cleared in onPause, so onResume
 * keeps the field's focus only until the first pause.
 */
package com.melvonor.melvonor.endpoint.directory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.directory.adapter.SearchDirectoryAdapter;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Search screen for the directory. Each query passed to onQueryTextSubmit clears or replaces the adapter contents.
 */
public class SearchDirectoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        ((Config) getApplicationContext()).applyActivityTheme(this);
        // The theme is applied before super.onCreate and before any layout is inflated, so the
        // views pick it up.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.search_activity);
        searchView = findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.hint_search));
        recyclerView = findViewById(R.id.recycler_view);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackPressed());

        searchView.setOnQueryTextListener(this);
        // The adapter starts with no results and an empty query, and every later update goes
        // through updateResults.
        adapter = new SearchDirectoryAdapter(new ArrayList<>(), getApplicationContext(), "");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The dialog is not cancelable, so only the paths in onQueryTextSubmit close it. A back press or an
        // outside tap never does.
        loadingDialog = new AlertDialog.Builder(this)
                .setView(R.layout.loading_layout_directory)
                .setCancelable(false)
                .create();
        active = true;

        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
           if(hasFocus){
               // The keyboard is requested 200 ms after the field gains focus, for whichever child
               // view findFocus returns at that moment.
               view.postDelayed(() -> {
                   InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.showSoftInput(view.findFocus(), 0);
               }, 200);
           }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once cleared, active is never set to true again, so every resume after the first pause
        // drops focus from the search field.
        active = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Expanding the search field on each resume keeps it open rather than collapsed to an
        // icon.
        searchView.setIconified(false);

        if(!active){
            searchView.setFocusable(false);
            searchView.clearFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending search goes with the screen, and so does its loading dialog.
        if (searchCall != null) {
            searchCall.cancel();
        }
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadingDialog.show();
        // if query is too short, don't search
        if(query.length() >= 3) {
            // The base URL and the client are resolved for the "directory" key on every submit.
            String actualBaseUrl = new AppConfigHandler().resolve(getApplicationContext(), "directory");
            OkHttpClient okHttpClient = NetworkUtils.createClient(getApplicationContext(), "directory");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(actualBaseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Retrofit - get
            EndpointInterface apiService = retrofit.create(EndpointInterface.class);
            // The request carries the stored login, the login token for "directory", and the raw
            // query.
            Call<DirectoryEndpoint> call = apiService.getDirectory(SessionPrefs.getLogin(getApplicationContext()),SessionPrefs.getLoginToken(getApplicationContext(), "directory"),query);
            // Only the latest call is kept, and an earlier one still running is not cancelled
            // here.
            searchCall = call;
            // Retrofit - send request
            call.enqueue(new Callback<DirectoryEndpoint>() {
                @Override
                public void onResponse(Call<DirectoryEndpoint> call, Response<DirectoryEndpoint> response) {
                    loadingDialog.cancel();
                    if (response.isSuccessful()) {
                        // getResponse gives an empty list when the body has none, so an empty
                        // result clears the list.
                        adapter.updateResults(response.body().getResponse(), query);
                        if(!response.body().getResponse().isEmpty()){
                            // Focus is dropped only when matches came back. With no matches, the
                            // field keeps focus for a new query.
                            searchView.setFocusable(false);
                            searchView.clearFocus();
                        }
                    } else {
                        // An error status clears the list, just like having no matches.
                        adapter.updateResults(new ArrayList<>(), query);
                    }
                }

                @Override
                public void onFailure(Call<DirectoryEndpoint> call, Throwable t) {
                    loadingDialog.cancel();
                    adapter.updateResults(new ArrayList<>(), query);

                }
            });
        } else {
            // Short queries never reach the network. For "ab" (length 2), the dialog just shown is
            // closed at once and the results are cleared with that query.
            loadingDialog.cancel();
            adapter.updateResults(new ArrayList<>(), query);
        }
        // Returning false leaves SearchView's default submit handling in place.
        return false;
    }

    /**
     * onQueryTextChange ignores every call and returns false.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    SearchView searchView;
    RecyclerView recyclerView;
    SearchDirectoryAdapter adapter;
    AppCompatImageButton backButton;
    AlertDialog loadingDialog;
    Call<DirectoryEndpoint> searchCall;
    boolean active;

}
