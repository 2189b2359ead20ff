/*
 * Draws a rounded-rectangle marker that holds an optional icon followed by one line of text, with
 * fill, outline and icon colours chosen from colour state lists by the drawable's current state.
 * setStyle reads sizes, colours, icon and text appearance from a style resource, then
 * measureBounds lays out the icon and text and rebuilds the outline path; setText repeats that
 * layout. The intrinsic size is the measured box, so setStyle must run before the marker is sized
 * or drawn. setChecked and setFocused toggle state entries, which recolours the text at once and
 * the icon, fill and outline on the next draw.
 */
package com.syvafen.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import com.zalnorex.voiturelib.R;

import java.util.Arrays;

public class CarPriceMarkerDrawable extends Drawable {

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rounded rectangle serves both the outline stroke and the fill; measureBounds rebuilds
     * it.
     */
    private final Path mRectanglePath;
    /**
     * Icon, text and content rects are kept in content coordinates starting at 0,0, before
     * padding; draw shifts the canvas by the padding.
     */
    private final Rect mDrawableBounds;
    private final Rect mContentBounds;
    private final Rect mTextBounds;
    private final Rect mTempRect;

    /**
     * The full marker box, including padding and border, which the intrinsic width and height
     * report.
     */
    private final Rect mBounds;
    private ColorStateList mColorStateList;
    private String mText;
    private Drawable mDrawable;

    private int mBorderWidth;
    private int mBorderRadius;
    private float mBorderAlpha;
    private ColorStateList mDrawableColor;
    private int mContentPaddingStart;
    private int mContentPaddingTop;
    private int mContentPaddingEnd;
    private int mContentPaddingBottom;
    private int mContentDrawablePadding;
    private int mContentMinHeight;
    private ColorStateList mBackgroundColor;
    private ColorStateList mBorderColor;

    private final RectF mTmpBounds;

    public CarPriceMarkerDrawable() {

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mRectanglePath = new Path();
        mDrawableBounds = new Rect();
        mContentBounds = new Rect();
        mTextBounds = new Rect();
        mTempRect = new Rect();
        mBounds = new Rect();
        mTmpBounds = new RectF();
    }

    public void setStyle(Context context, int styleRes) {

        final TypedArray a =
                context.obtainStyledAttributes(styleRes, R.styleable.CarPriceMarkerDrawable);

        mBackgroundColor = a.getColorStateList(R.styleable.CarPriceMarkerDrawable_markerFillColor);

        mDrawableColor = a.getColorStateList(R.styleable.CarPriceMarkerDrawable_markerDrawableColor);

        mBorderColor = a.getColorStateList(R.styleable.CarPriceMarkerDrawable_markerOutlineColor);
        // Missing dimension attributes default to 0 and outline alpha defaults to 1, so an absent
        // attribute simply leaves out that padding or border.
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_markerOutlineWidth, 0);
        mBorderRadius = a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_markerOutlineRadius, 0);
        mBorderAlpha = a.getFloat(R.styleable.CarPriceMarkerDrawable_markerOutlineAlpha, 1);

        mContentPaddingStart =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_paddingStart, 0);
        mContentPaddingTop =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_paddingTop, 0);
        mContentPaddingEnd =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_paddingEnd, 0);
        mContentPaddingBottom =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_paddingBottom, 0);
        mContentDrawablePadding =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_drawablePadding, 0);
        mContentMinHeight =
                a.getDimensionPixelSize(R.styleable.CarPriceMarkerDrawable_android_minHeight, 0);

        mDrawable = a.getDrawable(R.styleable.CarPriceMarkerDrawable_android_drawable);
        if (mDrawable != null) {
            // The icon is placed at the origin at its intrinsic size; measureBounds copies these
            // bounds as the icon's layout rect.
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

        int textStyleRes = a.getResourceId(R.styleable.CarPriceMarkerDrawable_android_textAppearance, 0);
        if (textStyleRes != 0) {
            int[] textStyleAttr = new int[] {
                    android.R.attr.textSize, android.R.attr.textColor, android.R.attr.textStyle,
                    android.R.attr.fontFamily
            };
            TypedArray t = context.obtainStyledAttributes(textStyleRes, textStyleAttr);
            float defaultTextSize = t.getDimension(0, -1);
            mTextPaint.setTextSize(defaultTextSize);
            mColorStateList = t.getColorStateList(1);
            if (mColorStateList != null) {
                mTextPaint.setColor(mColorStateList.getDefaultColor());
            }
            int style = t.getInt(2, -1);
            @FontRes int fontFamilyResourceId = t.getResourceId(3, -1);
            Typeface typeface = fontFamilyResourceId != -1
                    ? ResourcesCompat.getFont(context, fontFamilyResourceId) : null;
            // With no font family the typeface is null, and Typeface.create then applies the style
            // to the default family.
            typeface = Typeface.create(typeface, style);
            mTextPaint.setTypeface(typeface);
            t.recycle();
        } else {
            // Without a text appearance the text is drawn red at size 12, and its colour no longer
            // follows state.
            mColorStateList = null;
            mTextPaint.setColor(0xffff0000);
            mTextPaint.setTextSize(12);
        }

        a.recycle();

        // Sets the text colour for the current state, then lays the marker out with the new sizes
        // and paddings.
        jumpToCurrentState();
        measureBounds();
    }

    /**
     * Only the text paint is updated here; the icon, outline and fill colours are looked up on
     * every draw instead.
     */
    @Override public void jumpToCurrentState() {
        super.jumpToCurrentState();
        if (mColorStateList != null) {
            int textColorForState = getColorForState(mColorStateList);
            mTextPaint.setColor(textColorForState);
        }
    }

    public void setText(String shortText) {
        mText = shortText;
        measureBounds();
    }

    public void setChecked(boolean checked) {
        setStateState(android.R.attr.state_checked, checked);
    }

    public void setFocused(boolean focused) {
        setStateState(android.R.attr.state_focused, focused);
    }

    /**
     * Adds or removes a single state attribute and returns early when it is already as requested.
     * For a sorted state {A, B, C}, removing B (index 1) copies A and then C into a two-slot
     * array, giving {A, C}; adding D copies all three and puts D last.
     */
    private void setStateState(int attr, boolean state) {
        int[] stateSet = getState();
        // binarySearch needs a sorted array; a negative index means attr is absent.
        Arrays.sort(stateSet);
        int index = Arrays.binarySearch(stateSet, attr);
        boolean present = index >= 0;
        if (present == state) return;
        int[] newState = new int[stateSet.length + (state ? 1 : -1)];
        if (newState.length > stateSet.length) {
            System.arraycopy(stateSet, 0, newState, 0, stateSet.length);
            newState[newState.length - 1] = attr;
        } else {
            System.arraycopy(stateSet, 0, newState, 0, index);
            System.arraycopy(stateSet, index + 1, newState, index, stateSet.length - index - 1);
        }
        setState(newState);
        jumpToCurrentState();
        invalidateSelf();
    }

    private void measureBounds() {
        Drawable drawable = mDrawable;

        if (drawable != null) {
            mDrawableBounds.set(drawable.getBounds());
        } else {
            mDrawableBounds.setEmpty();
        }

        if (!TextUtils.isEmpty(mText)) {
            getTextBounds(mText, mTextBounds, mTextPaint);
        } else {
            mTextBounds.setEmpty();
        }

        // The text starts right after the icon plus the drawable padding: an icon 24 wide with
        // padding 8 puts the text at 32. With no icon the empty rect's right edge is 0, so the
        // text starts at the padding value.
        mTextBounds.offsetTo(mDrawableBounds.right + mContentDrawablePadding, mTextBounds.top);

        mContentBounds.setEmpty();
        mContentBounds.union(mDrawableBounds);
        mContentBounds.union(mTextBounds);

        // Enforces the minimum height. For example, an icon 24 tall, text 14 tall and a minimum of
        // 40 make the content 40 tall.
        mContentBounds.bottom = Math.max(mContentBounds.top + mContentMinHeight, mContentBounds.bottom);

        // Each rect is moved so that its centre meets the content's centre. With content 40 tall
        // and text 14 tall, the text moves down by (int)(20 - 7) = 13.
        mTextBounds.offset(0, (int) (mContentBounds.centerY() - (mTextBounds.height() / 2f)));

        mDrawableBounds.offset(0,
                (int) (mContentBounds.centerY() - (mDrawableBounds.height() / 2f)));

        // Padding and the whole border width are added only on the right and bottom. Because draw
        // shifts the content by the start and top padding plus half the border, this leaves the
        // end and bottom padding plus half the border on the other sides.
        mContentBounds.bottom +=
                mContentPaddingTop + mContentPaddingBottom + mBorderWidth;
        mContentBounds.right +=
                mContentPaddingStart + mContentPaddingEnd + mBorderWidth;

        mBounds.set(mContentBounds);
        mTmpBounds.set(mContentBounds);
        // The path is inset by half the stroke so that the stroke, which is centred on the path,
        // stays inside the box; a border of 4 insets by 2.
        mTmpBounds.inset(mBorderWidth / 2f, mBorderWidth / 2f);

        mRectanglePath.reset();
        mRectanglePath.addRoundRect(mTmpBounds, mBorderRadius, mBorderRadius, Path.Direction.CW);
        mRectanglePath.close();
    }

    @Override public int getIntrinsicHeight() {
        return mBounds.height();
    }

    @Override public int getIntrinsicWidth() {
        return mBounds.width();
    }

    @Override public void draw(Canvas canvas) {
        drawBackground(canvas);

        canvas.save();
        // Moves the content origin inside the start and top padding and half of the border.
        canvas.translate(mContentPaddingStart + (mBorderWidth / 2f),
                mContentPaddingTop + (mBorderWidth / 2f));

        Drawable drawable = mDrawable;
        if (drawable != null) {
            if (mDrawableColor != null) {
                int color = getColorForState(mDrawableColor);
                drawable.setTint(color);
            }
            // Applies the layout rect worked out in measureBounds before drawing the icon.
            drawable.setBounds(mDrawableBounds);
            drawable.draw(canvas);
        }

        if (!TextUtils.isEmpty(mText)) {
            drawText(canvas, mText, mTextBounds, mTextPaint);
        }
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {

        // The outline is stroked first and the fill is drawn over the same path, so the fill
        // covers the inner half of the stroke.
        if (mBorderColor != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            int color = getColorForState(mBorderColor);
            mPaint.setColor(color);
            // Outline alpha overrides the colour's own alpha: 0.5 gives 127. The fill's setColor
            // sets alpha again, so the fill does not inherit this value.
            mPaint.setAlpha((int) (255 * mBorderAlpha));
            canvas.drawPath(mRectanglePath, mPaint);
        }

        if (mBackgroundColor != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            int color = getColorForState(mBackgroundColor);
            mPaint.setColor(color);
            canvas.drawPath(mRectanglePath, mPaint);
        }
    }

    private int getColorForState(ColorStateList colorStateList) {
        // Falls back to the list's default colour when no entry matches the current state.
        return colorStateList.getColorForState(getState(), colorStateList.getDefaultColor());
    }

    private void drawText(Canvas canvas, String text, Rect bounds, TextPaint textPaint) {
        // Text wider than its rect is cut, with an ellipsis at the end.
        CharSequence ellipsize = TextUtils.ellipsize(text, textPaint, bounds.width(),
                TextUtils.TruncateAt.END);

        textPaint.getTextBounds(text, 0, text.length(), mTempRect);
        // The baseline is the rect's centre minus the midpoint of the glyph bounds, which are
        // measured from the baseline. Glyph top -10 and bottom 2 give a midpoint of -4, so the
        // baseline lies 4 below the centre.
        canvas.drawText(ellipsize.toString(), bounds.left,
                bounds.centerY() - ((mTempRect.bottom + mTempRect.top) / 2f), textPaint);
    }

    /**
     * Width is the advance from measureText, rounded up (40.3 becomes 41), and height comes from
     * the glyph bounds; the rect is placed at the origin.
     */
    private static void getTextBounds(String s, Rect tmpRect, Paint tmpPaint) {
        tmpPaint.getTextBounds(s, 0, s.length(), tmpRect);
        int height = tmpRect.height();
        tmpRect.set(0, 0, (int) Math.ceil(tmpPaint.measureText(s)), height);
    }

    @Override public void setAlpha(int alpha) {
    }

    @Override public void setColorFilter(ColorFilter cf) {
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
