/*
 * A builder: set the image resource and the context, in either order. build then loads the
 * drawable through ContextCompat and wraps it in a Banner that only exposes it.
 */
package com.melvonor.melvonor.utils.banner.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Builds the dashboard banner's background from an image resource.
 */
public class BannerBuilder {

    private int image;
    private Context context;

    public BannerBuilder setImage(int image) {
        this.image = image;
        return this;
    }

    public BannerBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public Banner build() {
        // Both setters must have run first: a null context fails here, and an image left at 0
        // names no resource.
        return new Banner(ContextCompat.getDrawable(context, image));
    }

    public static class Banner {
        private final Drawable drawable;

        Banner(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
