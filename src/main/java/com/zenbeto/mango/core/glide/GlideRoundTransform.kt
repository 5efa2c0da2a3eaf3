/*
 * Draws the source through a clamped shader into a rounded rectangle of the same size, so only the
 * rounded area is painted. The radius is in pixels: radiusDp times display density, so 8 dp at
 * density 3 gives 24 px, and a null context counts the density as 1.
 */
package com.zenbeto.mango.core.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Glide transformation that rounds a picture's corners by radiusDp.
 */
class GlideRoundTransform(context: Context?, radiusDp: Int) : BitmapTransformation(context) {
    private val radius = (context?.resources?.displayMetrics?.density ?: 1f) * radiusDp

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Reuses a pooled ARGB_8888 bitmap of the source size when one is free; outWidth and
        // outHeight are ignored, so the output keeps the input's size.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP)
        }
        Canvas(result).drawRoundRect(RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat()), radius, radius, paint)
        return result
    }

    /**
     * The id is Glide's cache key for the transformation, and including the radius keeps results
     * of different radii apart.
     */
    override fun getId(): String = "GlideRoundTransform$radius"
}
