/*
 * Paints the source through a clamped shader as one rounded rectangle into a new ARGB_8888 bitmap
 * of the same size. The corners and margins stay transparent, and the source is recycled.
 */
package com.syvafen.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Draws the bitmap with rounded corners of the given radius, inset by the margin on each side.
 */
public class RoundedTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    public RoundedTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // A 100×80 source with margin 4 gives the rectangle from 4,4 to 96,76; the radius is in
        // pixels of the bitmap.
        canvas.drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Both values are in the key, so Picasso never reuses a result made with other ones.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
