/*
 * Draws a filled circle with a short text centred in it, such as a count. The constructor reads
 * the padding, colours and text size through a theme overlay, then measures "0" so the badge has a
 * size before any text is set. setBadgeText measures the new text and requests a redraw. The
 * intrinsic width and height are both mSize, and draw fills an oval over the bounds last passed to
 * setBounds. Nothing is drawn while the text is null or empty.
 */
package com.syvafen.android.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.zalnorex.voiturelib.R;

public class FilterBadgeDrawable extends Drawable {

    private final int mBadgePadding;
    private final TextPaint mBadgeTextPaint;
    private final Paint mBadgeBackgroundPaint;
    private float mSize;
    private float mTextHeight;
    private final Rect mTmpRect;
    private String mBadgeText;
    private float mTextWidth;
    /**
     * A float copy of the bounds, kept in sync by both setBounds overloads, for drawOval.
     */
    private final RectF mBounds;

    public FilterBadgeDrawable(Context context) {
        // Theme holding the badge style attributes
        Context wrapper = new ContextThemeWrapper(context, R.style.ThemeOverlay_FiltersBadge);
        TypedArray ta = wrapper.obtainStyledAttributes(R.styleable.FiltersBadge);
        mBadgePadding = ta.getDimensionPixelOffset(R.styleable.FiltersBadge_android_padding, 0);

        int badgeBackgroundColor = ta.getColor(R.styleable.FiltersBadge_android_background, Color.BLACK);
        int badgeTextColor = ta.getColor(R.styleable.FiltersBadge_android_textColor, Color.WHITE);
        int badgeTextSize = ta.getDimensionPixelSize(R.styleable.FiltersBadge_android_textSize, 0);

        ta.recycle();

        mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mBadgeTextPaint.setColor(badgeTextColor);
        mBadgeTextPaint.setTextSize(badgeTextSize);

        mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeBackgroundPaint.setColor(badgeBackgroundColor);

        mTmpRect = new Rect();
        mBounds = new RectF();

        measureTextBounds("0");
    }

    public void setBadgeText(String text) {
        mBadgeText = text;
        measureTextBounds(mBadgeText);
        invalidateSelf();
    }

    private void measureTextBounds(String text) {
        // Null or empty text gives a size of 0, so the intrinsic width and height become 0.
        if (TextUtils.isEmpty(text)) {
            mSize = 0;
            mTextWidth = 0;
            mTextHeight = 0;
        } else {
            mBadgeTextPaint.getTextBounds(text, 0, text.length(), mTmpRect);
            mTextWidth = mBadgeTextPaint.measureText(text);
            mTextHeight = mTmpRect.height();

            // The badge is square: text 14 wide and 10 high with padding 4 gives a size of 22.
            float contentSize = Math.max(mTextWidth, mTextHeight);
            mSize = contentSize + mBadgePadding * 2;
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        mBounds.set(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mBounds.set(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // The cast truncates, so a size of 22.6 reports 22.
        return (int) mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mSize;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!TextUtils.isEmpty(mBadgeText)) {
            canvas.drawOval(mBounds, mBadgeBackgroundPaint);
            drawCenter(canvas, mBounds, mBadgeTextPaint, mBadgeText);
        }
    }

    private void drawCenter(Canvas canvas, RectF r, Paint paint, String text) {
        // Centres the text's advance width horizontally. The baseline is half the glyph height
        // below the centre, which centres glyphs that sit on the baseline, such as digits.
        canvas.drawText(text,
                r.centerX() - mTextWidth / 2,
                r.centerY() + mTextHeight / 2,
                paint);
    }
}
