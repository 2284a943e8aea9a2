package com.melvonor.melvonor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.essec.R;

/**
 * Detail screens opened from a list: a layout with a header image (R.id.header_image) and a
 * toolbar (R.id.toolbar), filled from the intent extras. A subclass that sets its own content
 * view leaves getLayoutResId at 0.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The item's own title, else the screen's ("title_window").
            String title = getIntent().getStringExtra("title");
            setTitle(title != null ? title : getIntent().getStringExtra("title_window"));
            setupViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Config) getApplicationContext()).setCurrentActivity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setupViews() {
    }

    public int getLayoutResId() {
        return 0;
    }

    public AppCompatImageView findHeaderImage() {
        return findViewById(R.id.header_image);
    }

    /** The orientation the opening screen had (extra "orientation": 1 portrait, 2 landscape). */
    public boolean checkLandscape() {
        return getIntent().getIntExtra("orientation", 0) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** No extra carries a picture: the loader falls back to the placeholder it is given. */
    public String getImageUrl() {
        return "";
    }

    /** Shows the extra's text in the row, or hides the row when the extra is missing or blank. */
    public void bindExtraToRow(String extraKey, TextView text, View row) {
        String value = getIntent().getStringExtra(extraKey);
        if (value == null || value.trim().isEmpty()) {
            row.setVisibility(View.GONE);
        } else {
            text.setText(value);
            row.setVisibility(View.VISIBLE);
        }
    }
}
