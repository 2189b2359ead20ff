/*
 * Shifts the drawable so its middle meets the middle of the font's ascent and descent around the
 * baseline y.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * An image span drawn centred on the line's text rather than on its baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, @DrawableRes int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative: ascent -30, descent 10 and baseline 100 give a centre of 90, so a
        // 20-pixel-high drawable starts at 80.
        int textCenter = y + (metrics.descent + metrics.ascent) / 2;
        int translateY = textCenter - drawable.getBounds().height() / 2;
        // save and restore keep the translation from reaching later drawing on the canvas.
        canvas.save();
        canvas.translate(x, translateY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
