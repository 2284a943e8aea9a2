/*
 * Produces a circular bitmap ringed by a solid colour. transform circle-crops the source,
 * addBorder pastes it onto a larger canvas filled with that colour, and a second circle crop trims
 * the fill back to a ring.
 */
package com.melvonor.melvonor.utils.image.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CircleBorderTransform(@Transient private val borderSize: Int, @Transient private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circleCrop = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // The second crop scales back to the output size, so the ring thins in proportion. For
        // example, with outWidth 100 and borderSize 5 the bordered bitmap is 110 wide, and the
        // drawn ring ends up about 4.5 px.
        return TransformationUtils.circleCrop(pool, addBorder(circleCrop), outWidth, outHeight)
    }

    private fun addBorder(original: Bitmap): Bitmap {
        // The canvas grows by borderSize on every side, and `config!!` throws if the bitmap
        // reports no config.
        val newBitmap = Bitmap.createBitmap(
            original.width + borderSize * 2,
            original.height + borderSize * 2,
            original.config!!
        )
        val canvas = Canvas(newBitmap)
        canvas.drawColor(color)
        canvas.drawBitmap(original, borderSize.toFloat(), borderSize.toFloat(), null)
        return newBitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
