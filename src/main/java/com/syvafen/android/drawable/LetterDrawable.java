/*
 * Draws short text in white, fake-bold, centred on a filled circle tinted with the success colour.
 * The default size is taken from the check icon resource's intrinsic size, and the circle follows
 * any bounds set later. The constructor's text size and each setText measure the text once, and
 * draw uses the cached width and height to centre it. Nothing is drawn while the text is null.
 * setAlpha and setColorFilter change only the text paint, not the circle.
 */
package com.syvafen.android.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.zalnorex.voiturelib.R;

public class LetterDrawable extends Drawable {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds;
    private final ShapeDrawable mBackground;
    private Rect mBounds;
    private String mText;
    private float mTextWidth;
    private float mTextHeight;

    public LetterDrawable(Context context, float textSize) {
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setFakeBoldText(true);

        mTextBounds = new Rect();

        Drawable checkDrawable =
                ContextCompat.getDrawable(context, R.drawable.ic_agreement_check_on);
        // Borrows the check icon's intrinsic size, so the circle matches that icon until other
        // bounds are set.
        mBounds = new Rect(0, 0, checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight());
        mBackground = new ShapeDrawable(new OvalShape());
        mBackground.setIntrinsicWidth(checkDrawable.getIntrinsicWidth());
        mBackground.setIntrinsicHeight(checkDrawable.getIntrinsicHeight());
        mBackground.setBounds(mBounds);
        // SRC_ATOP replaces the oval's colour with the success colour and keeps its shape.
        mBackground.setColorFilter(ContextCompat.getColor(context, R.color.icon_success),
                PorterDuff.Mode.SRC_ATOP);

        setTextSize(textSize);
    }

    @Override protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // After this, the intrinsic size reported follows the new bounds.
        mBounds = bounds;
        mBackground.setBounds(bounds);
    }

    private void computeLayout() {
        // A null text is not measured, and the cached width and height keep their earlier values.
        if (mText == null) return;

        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mPaint.measureText(mText);
        // Width comes from the advance and height from the glyph bounds; drawCenter uses both to
        // place the text.
        mTextHeight = mTextBounds.height();
    }

    private void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        computeLayout();
        invalidateSelf();
    }

    public void setText(String shortText) {
        mText = shortText;
        computeLayout();
        invalidateSelf();
    }

    @Override public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        if (mText == null || bounds == null) {
            return;
        }
        mBackground.draw(canvas);
        final TextPaint paint = mPaint;
        drawCenter(canvas, bounds, paint, mText);
    }

    private void drawCenter(Canvas canvas, Rect bounds, Paint paint, String text) {
        // x is the centre minus half the advance. The baseline is the centre plus half the glyph
        // height: centre 20 and height 10 put the baseline at 25, which centres glyphs that sit on
        // the baseline.
        canvas.drawText(text, bounds.centerX() - mTextWidth / 2, bounds.centerY() + mTextHeight / 2f,
                paint);
    }

    @Override public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override public int getIntrinsicHeight() {
        return mBounds.height();
    }

    @Override public int getIntrinsicWidth() {
        return mBounds.width();
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
