/*
 * Detail screen whose toolbar title comes from the LOCATIONS intent extra and which shows an up
 * arrow. A back key press is first offered to NavigationActions.handleBackPress. The default
 * handling runs only when that returns false.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;

public class MelvonorMapDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        Intent intent = getIntent();
        if (intent != null) {
            // If the LOCATIONS extra is absent, the title is set to null.
            setTitle(getIntent().getStringExtra("LOCATIONS"));
        }

        //Display the back button in Actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setContentView(R.layout.activity_detail_appschomap);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is intercepted. Every other key and action goes
        // straight to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                return new NavigationActions().handleBackPress(this)
                        || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow routes to onBackPressed, and the event is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
