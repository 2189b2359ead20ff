/*
 * Fills its bounds with one solid colour and draws a card drawable on top, at the card's intrinsic
 * size and centred. The card's bounds are fixed once in the constructor, and centring is done by
 * moving the canvas, so the card is never scaled.
 */
package com.syvafen.android.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CarPlaceholderDrawable extends Drawable {

    private final int mBackgroundColor;

    private final Drawable mCardDrawable;

    private final Rect mBounds = new Rect();

    public CarPlaceholderDrawable(int backgroundColor, Drawable cardDrawable) {
        mBackgroundColor = backgroundColor;
        mCardDrawable = cardDrawable;
        // The card sits at the origin at its intrinsic size, so draw only has to translate the
        // canvas to place it.
        cardDrawable.setBounds(0, 0, cardDrawable.getIntrinsicWidth(),
                cardDrawable.getIntrinsicHeight());
    }

    @Override protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
    }

    @Override public void draw(Canvas canvas) {
        canvas.save();

        Rect bounds = getBounds();
        canvas.clipRect(bounds);
        canvas.drawColor(mBackgroundColor);

        int borderWidth = bounds.width();
        int borderHeight = bounds.height();

        // Integer halves of the spare space: bounds 100 wide and a card 40 wide give an offset of
        // 30. A card larger than the bounds gets a negative offset, and clipRect trims whatever
        // overflows.
        canvas.translate((borderWidth - mCardDrawable.getIntrinsicWidth()) / 2,
                (borderHeight - mCardDrawable.getIntrinsicHeight()) / 2);
        mCardDrawable.draw(canvas);

        canvas.restore();
    }

    @Override public void setAlpha(int alpha) {
    }

    @Override public void setColorFilter(ColorFilter cf) {
    }

    @Override public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
