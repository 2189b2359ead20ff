/*
 * Crops a bitmap to its centred square and paints it through a clamped BitmapShader as a circle on
 * a new transparent ARGB_8888 bitmap, as a Picasso transformation.
 */
package com.raltatia.cobalt.presentation.view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso.Transformation to cut image into circle shape
 */
class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // E.g. 200x100 gives size 100, x 50 and y 0.
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
        // createBitmap can return the source itself when nothing is cropped, so the source is
        // recycled here only if a copy was made.
        if (squaredBitmap != source) {
            source.recycle()
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader =
            BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        squaredBitmap.recycle()
        return bitmap
    }

    /**
     * Picasso includes this key in its cache key.
     */
    override fun key(): String {
        return "circle"
    }
}
