/*
 * Draws one filled circle whose radius equals the canvas height. The circle is placed from the
 * canvas size, not the drawable's bounds, so part of it always extends past the canvas.
 */
package com.syvafen.android.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SyvafenOpenCircleDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mLeftAligned;

    public SyvafenOpenCircleDrawable(int color) {
        mPaint.setColor(color);
    }

    @Override public void draw(Canvas canvas) {
        float x;
        float y;

        // For a canvas 50 tall, the default centre is (50, 50), so the circle touches the left
        // edge. When left-aligned, the centre is (width - 50, 25), so the circle touches the right
        // edge.
        float radius = canvas.getHeight();

        x = getX(canvas, radius);
        y = getY(canvas, radius);

        canvas.drawCircle(x, y, radius, mPaint);
    }

    private float getY(Canvas canvas, float radius) {
        if (mLeftAligned) {
            return canvas.getHeight() / 2f;
        } else {
            return radius;
        }
    }

    private float getX(Canvas canvas, float radius) {
        if (mLeftAligned) {
            return canvas.getWidth() - radius;
        } else {
            return radius;
        }
    }

    @Override public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
