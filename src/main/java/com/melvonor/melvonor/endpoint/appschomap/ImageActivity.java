package com.melvonor.melvonor.endpoint.appschomap;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.e_2;

import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;
import com.bumptech.glide.g_2;
import com.bumptech.glide.request.h.d_2;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a plan image with a pin at ("posx", "posy"), given in pixels of the downloaded image.
 */
public class ImageActivity extends e_2 {

    /**
     * Up navigation goes through onBackPressed, which here always finishes the activity.
     */
    @Override
    public boolean o() {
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
        if (m() != null) {
            m().d(true);
            m().e(true);
        }

        // Missing position extras default to 0, which still puts a pin at the top-left corner.
        // Only negative values suppress it.
        String sourceUrl = getIntent().getStringExtra("url");
        final int posx = getIntent().getIntExtra("posx", 0);
        final int posy = getIntent().getIntExtra("posy", 0);
        final PinView pinView = (PinView) findViewById(R.id.img_test);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_img);
        String id;
        // The loader receives id, derived from sourceUrl, not the URL itself.
        id = new NavigationActions().getSectionName(sourceUrl);
        // Integer.MIN_VALUE requests the original image size
        g_2<Bitmap> bitmap = (g_2) com.bumptech.glide.b.a(ImageActivity.this)
                .e()
                .b(Integer.MIN_VALUE);
        bitmap.a(id);
        bitmap.a(new d_2<PinView, Bitmap>(pinView) {
            @Override
            public void a(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                Snackbar.a(pinView, R.string.no_plan, Snackbar.LENGTH_INDEFINITE).l();
            }

            @Override
            public void a(final Bitmap resource, com.bumptech.glide.request.i.d_2<? super Bitmap> transition) {
                progressBar.setVisibility(View.GONE);
                // Images wider than 2048 px are scaled to 2048 wide, keeping the aspect ratio. For
                // example, 4096x3000 becomes 2048x1500.
                if (resource.getWidth() > 2048){
                    double ratio = 2048/(double)resource.getWidth();
                    Bitmap sourceImage = Bitmap.createScaledBitmap(resource, 2048, (int)(resource.getHeight() * ratio), true);
                    pinView.setImage(ImageSource.bitmap(sourceImage));
                    if (posx >= 0 && posy >= 0) {
                        // The pin is scaled by the same ratio: posx 1000 on a 4096-wide image
                        // becomes 500.
                        float bitmapX = (sourceImage.getWidth()*posx)/(float)resource.getWidth();
                        float bitmapY = (sourceImage.getHeight()*posy)/(float)resource.getHeight();
                        pinView.setPin(new PointF(bitmapX, bitmapY));
                    }
                } else {
                    pinView.setImage(ImageSource.bitmap(resource));
                    if (posx >= 0 && posy >= 0)
                        pinView.setPin(new PointF(posx, posy));
                }
                // This caps how far the user can zoom in on the plan.
                pinView.setMinimumDpi(50);
            }

            @Override
            protected void d(Drawable placeholder) {
            }
        });
    }
}
