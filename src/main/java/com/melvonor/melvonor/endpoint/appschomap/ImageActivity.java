/*
 * Full-screen viewer that downloads an image, usually a plan, and can mark one spot on it with a
 * pin. The image URL, title and pin position arrive as intent extras. Glide fetches the bitmap at
 * its original size and hands it to the PinView. Images wider than 2048 px are first scaled down,
 * and the pin coordinates are scaled by the same ratio so they still point at the same place. If
 * the load fails, the spinner is hidden and an indefinite snackbar is shown.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.snackbar.Snackbar;

public class ImageActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same route as the back key, which only finishes this
        // activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.image_activity);
        setTitle(getIntent().getStringExtra("title"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        String sourceUrl = getIntent().getStringExtra("url");
        // A missing extra defaults to 0, which puts the pin at the image's top-left corner. Only a
        // negative value leaves the pin out.
        final int posx = getIntent().getIntExtra("posx", 0);
        final int posy = getIntent().getIntExtra("posy", 0);
        final PinView pinView = findViewById(R.id.img_test);
        final ProgressBar progressBar = findViewById(R.id.progress_img);
        String imageUrl;
        // The loader receives sourceUrl as getAbsoluteUrl resolves it: a full URL as is, a path
        // on the API host.
        imageUrl = new NavigationActions().getAbsoluteUrl(sourceUrl);
        // Integer.MIN_VALUE requests the original image size
        RequestBuilder<Bitmap> bitmap = Glide.with(ImageActivity.this)
                .asBitmap()
                .override(Integer.MIN_VALUE);
        bitmap.load(imageUrl);
        bitmap.into(new CustomViewTarget<PinView, Bitmap>(pinView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(pinView, R.string.no_plan, Snackbar.LENGTH_INDEFINITE).show();
            }

            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                progressBar.setVisibility(View.GONE);
                // Example: a 4096×3000 image gives a ratio of 0.5 and is scaled to 2048×1500. The
                // int cast truncates the scaled height.
                if (resource.getWidth() > 2048){
                    double ratio = 2048/(double)resource.getWidth();
                    Bitmap sourceImage = Bitmap.createScaledBitmap(resource, 2048, (int)(resource.getHeight() * ratio), true);
                    pinView.setImage(ImageSource.bitmap(sourceImage));
                    if (posx >= 0 && posy >= 0) {
                        // Pin coordinates are in original-image pixels, so they shrink by the same
                        // factor. With the 4096 to 2048 example, a pin at (1000, 600) becomes
                        // (500, 300).
                        float bitmapX = (sourceImage.getWidth()*posx)/(float)resource.getWidth();
                        float bitmapY = (sourceImage.getHeight()*posy)/(float)resource.getHeight();
                        pinView.setPin(new PointF(bitmapX, bitmapY));
                    }
                } else {
                    pinView.setImage(ImageSource.bitmap(resource));
                    // At 2048 px wide or less the bitmap is used unchanged, so posx and posy map
                    // directly to image pixels.
                    if (posx >= 0 && posy >= 0)
                        pinView.setPin(new PointF(posx, posy));
                }
                pinView.setMinimumDpi(50);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }
}
