package com.melvonor.melvonor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.versioning.UpdateDialogFragment;
import com.melvonor.melvonor.utils.navigation.ExtraDialogHandler;

/**
 * Translucent host of the dialog a notification opens (extras fcm, planning, grades or
 * attendance) and of the update prompt (extras UPDATE_URL, CANCELABLE); it finishes when the
 * dialog goes.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null && getIntent().hasExtra("UPDATE_URL")) {
            UpdateDialogFragment.newInstance(getIntent().getStringExtra("UPDATE_URL"),
                    getIntent().getBooleanExtra("CANCELABLE", true)).show(getSupportFragmentManager(), "update");
        } else if (savedInstanceState == null) {
            new ExtraDialogHandler().showPendingDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Config) getApplicationContext()).setCurrentActivity(this);
    }
}
