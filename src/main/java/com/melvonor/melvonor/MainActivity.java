package com.melvonor.melvonor;

import android.os.Bundle;

import com.melvonor.melvonor.utils.navigation.LogoutHandler;
import com.melvonor.melvonor.utils.navigation.NavigationActions;

/**
 * The launcher: a logged-in user goes on to PrivateActivity (with the terms extra, if any),
 * anyone else stays on the public sections.
 */
public class MainActivity extends PublicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (new LogoutHandler().isLoggedIn(this)) {
            startActivity(new NavigationActions().createHomeIntent(this).putExtras(getIntent()));
            finish();
        }
        super.onCreate(savedInstanceState);
    }
}
