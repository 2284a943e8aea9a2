/*
 * Zoomable image view that draws a tinted location marker over a point given in source-image
 * pixels. The marker drawable is tinted with the theme's primary colour, rasterized, and resized
 * for the screen density relative to 420 dpi. Each draw converts the pin from source to view
 * coordinates, so the marker follows panning and zooming. Calling setPin stores the point,
 * rebuilds the marker and requests a redraw.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melvonor.appschov2.essec.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class PinView extends SubsamplingScaleImageView {

    private PointF pinPoint;
    private Bitmap pinBitmap;
    private Paint pinPaint;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initPinResources();
    }

    private Bitmap loadTintedBitmap(Context context, int mapMarkerInnerResource){
        Drawable drawable = ContextCompat.getDrawable(context, mapMarkerInnerResource);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorAppThemePrimary));
        // The bitmap takes the drawable's intrinsic size, and the drawable is then stretched to
        // fill it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPinResources(){
        int dpi = this.getResources().getDisplayMetrics().densityDpi;

        pinPaint = new Paint();
        pinBitmap = loadTintedBitmap(getContext(), R.drawable.ic_location_inner_map);
        // A 420 dpi screen keeps the marker's size. At 560 dpi the factor is about 1.33, so a 96
        // px marker becomes 128 px, and the int casts truncate fractions.
        float factor = dpi/420f;

        float width = pinBitmap.getWidth() * factor;
        float height = pinBitmap.getHeight() * factor;
        pinBitmap = Bitmap.createScaledBitmap(pinBitmap, (int)width, (int)height, true);
    }

    public PointF getPin() {
        return pinPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The source-to-view mapping is not available until the image is ready, so nothing extra
        // is drawn before then.
        if (!isReady()) {
            return;
        }

        pinPaint.reset();
        pinPaint.setAntiAlias(true);

        if (pinPoint != null && pinBitmap != null){
            PointF paintPoint = this.sourceToViewCoord(pinPoint);
            // The marker's bottom centre sits on the point. Example: a view point of (300, 500)
            // with a 64×80 marker draws at (268, 420).
            float vX = paintPoint.x - (pinBitmap.getWidth()/2);
            float vY = paintPoint.y - pinBitmap.getHeight(); //not centered
            canvas.drawBitmap(pinBitmap, vX, vY, pinPaint);
        }

    }

    public void setPin(PointF pinPoint){
        this.pinPoint = pinPoint;
        // The marker is rebuilt and rescaled on every call, and invalidate schedules onDraw so the
        // new position appears.
        initPinResources();
        invalidate();
    }
}
