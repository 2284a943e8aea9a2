/*
 * Checks the login form, then sends the login call. On success it stores the credentials, tokens
 * and user details in SessionPrefs before starting WhoamiFetcher. When whoami finishes, onLoggedIn
 * runs on the main thread and either opens the terms dialog or the private screen. The button
 * stays disabled from the request until an error comes back, so one form submits at most one login
 * at a time.
 */
package com.melvonor.melvonor.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.cgu.CguDialogFragment;
import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.LoginModel;
import com.melvonor.melvonor.login.jobs.WhoamiFetcher;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.appschov2.essec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Logs the user in: GET login with login and password, then whoami for the profiles, groups and
 * tokens, then the terms (CGU) when the accepted version is not the bundled one, then the private
 * screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; every other method assumes onCreate has run.
     */
    private AppCompatEditText loginField;
    private AppCompatEditText passwordField;
    private AppCompatButton loginButton;
    private ProgressBar progressBar;
    private AppCompatTextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginField = findViewById(R.id.login_field);
        passwordField = findViewById(R.id.password_field);
        loginButton = findViewById(R.id.login_button);
        progressBar = findViewById(R.id.login_progress);
        errorText = findViewById(R.id.login_error);

        loginButton.setOnClickListener(view -> attemptLogin());
        // The keyboard's Done action on the password field takes the same path as the button.
        passwordField.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin();
                return true;
            }
            return false;
        });
    }

    private void attemptLogin() {
        // The login is trimmed but the password is not, so spaces inside a password are kept. A
        // null Editable counts as empty.
        final String login = loginField.getText() == null ? "" : loginField.getText().toString().trim();
        final String password = passwordField.getText() == null ? "" : passwordField.getText().toString();
        // A message left over from an earlier attempt is hidden before the new checks.
        errorText.setVisibility(View.GONE);

        // Checks stop at the first empty field, and no request is sent.
        if (login.isEmpty()) {
            loginField.setError(getString(R.string.login_empty_field));
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.login_empty_field));
            return;
        }
        // Re-enabled only by showError. On success the button stays disabled until the activity
        // finishes.
        setBusy(true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new AppConfigHandler().resolveKey(""))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // enqueue runs the call in the background; Retrofit on Android delivers onResponse and
        // onFailure on the main thread.
        retrofit.create(Login.class).getLogin(login, password).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                // A refused login answers with an error status or without a token
                if (!response.isSuccessful() || response.body() == null || response.body().getResponse().getToken().isEmpty()) {
                    // showError also clears the busy state, so the user can try again.
                    showError(R.string.login_error);
                    return;
                }
                LoginModel.LoginResponse user = response.body().getResponse();
                // The password is stored too, because MelvonorAuthenticator logs in again with the
                // stored login and password when a call gets a 401.
                SessionPrefs.saveCredentials(getApplicationContext(), login, password);
                SessionPrefs.saveLoginToken(getApplicationContext(), user.getToken());
                SessionPrefs.saveUserDetails(getApplicationContext(), user.getFirstname(), user.getLastname(), user.getProgram(), user.getPicture());
                SessionPrefs.saveIdToken(getApplicationContext(), user.getIdToken());
                // runOnUiThread makes onLoggedIn touch the fragment manager and start activities
                // on the main thread, whatever thread WhoamiFetcher calls back on.
                new WhoamiFetcher(getApplicationContext()).fetchWhoami(() -> runOnUiThread(LoginActivity.this::onLoggedIn));
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                showError(R.string.login_network_error);
            }
        });
    }

    private void onLoggedIn() {
        // The user may have left the screen while whoami ran. Showing a dialog or starting an
        // activity is then skipped.
        if (isFinishing()) {
            return;
        }
        // The cgu_version string resource is parsed as an int and compared with the stored
        // version. For example, stored 3 and resource "4" shows the dialog. A resource that is not
        // a number throws NumberFormatException.
        if (SessionPrefs.getVersionCode(this) != Integer.parseInt(getString(R.string.cgu_version))) {
            // Shown under the tag "cgu"; the private screen opens only through onCguAccepted.
            CguDialogFragment.Companion.newInstance(null, null).show(getSupportFragmentManager(), "cgu");
        } else {
            openPrivateActivity();
        }
    }

    /**
     * The user accepted the terms: the version is stored and the session starts.
     */
    public void onCguAccepted() {
        // Storing the bundled version makes the next login skip the dialog.
        SessionPrefs.saveVersionCode(this, Integer.parseInt(getString(R.string.cgu_version)));
        openPrivateActivity();
    }

    /**
     * The user declined the terms: the new session is dropped.
     */
    public void onCguDeclined() {
        new LogoutHandler().logout(this, true);
    }

    private void openPrivateActivity() {
        Intent intent = new Intent(this, PrivateActivity.class);
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back from the private screen
        // does not return to the login form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showError(int message) {
        // Called from network callbacks, so the view changes are posted to the main thread.
        runOnUiThread(() -> {
            setBusy(false);
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Touches views, so it must run on the main thread.
     */
    private void setBusy(boolean busy) {
        loginButton.setEnabled(!busy);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
