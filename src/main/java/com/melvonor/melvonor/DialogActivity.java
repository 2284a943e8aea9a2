package com.melvonor.melvonor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.ExtraDialogHandler;

/**
 * Translucent host of the dialog a notification opens (extras fcm, planning, grades or
 * attendance); it finishes when the dialog goes.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            new ExtraDialogHandler().showPendingDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Config) getApplicationContext()).setCurrentActivity(this);
    }
}
