/*
 * Draws the source through a clamped shader into a rounded rectangle on a new bitmap, so the
 * pixels outside the corners and the margin stay transparent.
 */
package com.ixrozo.android.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Glide's image with its corners rounded by [radius] pixels.
 */
class RoundedTransformation(context: Context, private val radius: Float, private val margin: Float = 0f) : BitmapTransformation(context) {

    /** Corners of [radius] pixels, the image [margin] pixels in from its edges. */
    constructor(context: Context, radius: Int, margin: Int) : this(context, radius.toFloat(), margin.toFloat())

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Sized to the source, not outWidth and outHeight, and ARGB_8888 so the cut corners can be
        // transparent.
        val result = Bitmap.createBitmap(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        // Margin 4 on a 100×100 image draws from 4 to 96; the shader is not shifted, so the
        // 4-pixel band around the edge stays transparent.
        Canvas(result).drawRoundRect(RectF(margin, margin, toTransform.width - margin, toTransform.height - margin), radius, radius, paint)
        return result
    }

    /**
     * Glide's cache key; it holds radius and margin so that different settings don't share cached
     * results.
     */
    override fun getId(): String = "RoundedTransformation($radius, $margin)"
}
