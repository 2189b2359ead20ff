/*
 * Picasso transformation that center-crops a bitmap to a square and draws it into a new ARGB_8888
 * bitmap with rounded corners, taking the radius from the corner_radius_150 dimension resource.
 * For example, a 400x300 source is cropped from x=50 to a 300x300 square. key() is a constant, so
 * all instances share one cache key.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.raltatia.cobalt.R
import com.squareup.picasso.Transformation

class RoundedTransform(private val context: Context) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // Crop the source to a centered square before rounding the corners
        val destWidth = Math.min(source.width, source.height)
        val destHeight = destWidth
        val bitmap = Bitmap.createBitmap(
            source,
            (source.width - destWidth) / 2,
            (source.height - destHeight) / 2,
            destWidth,
            destHeight
        )
        // createBitmap can hand back the source itself when the crop covers all of it, so the
        // source is recycled only when a separate crop was made.
        if (bitmap != source) {
            source.recycle()
        }
        val destBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(destBitmap)
        val paint = Paint()
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val radius = context.resources.getDimension(R.dimen.corner_radius_150)
        canvas.drawRoundRect(0f, 0f, destWidth.toFloat(), destHeight.toFloat(), radius, radius, paint)
        bitmap.recycle()
        return destBitmap
    }

    override fun key(): String {
        return "rounded"
    }
}
