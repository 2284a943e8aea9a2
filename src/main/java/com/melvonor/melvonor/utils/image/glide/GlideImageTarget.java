/*
 * Paints the loaded bitmap into a same-size ARGB_8888 bitmap from Glide's pool through an SRC_ATOP
 * color filter, so the colour is laid over the picture's drawn pixels while their alpha is kept.
 * The colour is part of the disk cache key, equals and hashCode, so each tint is cached apart and
 * two instances with the same colour count as the same transformation.
 */
package com.melvonor.melvonor.utils.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Tints a loaded picture with a color; Integer.MIN_VALUE leaves it as it is.
 */
public class GlideImageTarget extends BitmapTransformation {

    private static final String ID = "com.melvonor.melvonor.utils.image.glide.GlideImageTarget";

    private final int color;

    public GlideImageTarget(Context context, int color) {
        // The context is not kept; only the colour matters.
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (color == Integer.MIN_VALUE) {
            // The input is returned as it is, so no bitmap is taken from the pool.
            return toTransform;
        }
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // ID plus the colour, for example ID followed by "-16777216", keeps cached results of
        // different tints apart.
        messageDigest.update((ID + color).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideImageTarget && ((GlideImageTarget) o).color == color;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + color;
    }
}
