package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.e_2;

import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;

/**
 * Detail screen for a map location. The title comes from the "LOCATIONS" intent extra.
 */
public class MelvonorMapDetail extends e_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        Intent intent = getIntent();
        if (intent != null) {
            setTitle(getIntent().getStringExtra("LOCATIONS"));
        }

        //Display the back button in Actionbar
        androidx.appcompat.app.a actionBar = m();
        if (actionBar != null) {
            actionBar.d(true);
            actionBar.e(true);
        }
        setContentView(R.layout.activity_detail_appschomap);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press goes to NavigationActions first. Default handling runs only when that
        // returns false.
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

        // The toolbar home button acts as back, and the item is still passed on to super.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
