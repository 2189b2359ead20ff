/*
 * Draws a map-style marker: a rounded rectangle with a triangular pin under its bottom centre,
 * holding an optional icon followed by one line of text. setStyle, setScale and setText each store
 * their input and then call measureBounds. measureBounds lays out the icon and text, sizes the
 * whole shape into mBounds and rebuilds the two outline paths that draw uses. draw paints the fill
 * and border from those paths, then draws the icon and ellipsized text inside the padding. Colours
 * are picked from the drawable's current state, which setChecked and setFocused change.
 */
package com.syvafen.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zalnorex.voiturelib.R;

import java.util.Arrays;

public class CarMarkerDrawable extends Drawable {

    private int mDrawablePadding;
    private Drawable mDrawable;
    private ColorStateList mBackgroundColor;
    private ColorStateList mBorderColor;
    private int mBorderWidth;
    private int mBorderRadius;
    private int mPinHeight;
    private int mDrawableSize;
    private int mContentPaddingLeft;
    private int mContentPaddingTop;
    private int mContentPaddingRight;
    private int mContentPaddingBottom;
    private int mContentMinHeight;

    /**
     * Multiplies the text size and the style's padding, border width, corner radius and icon size
     * during measuring and drawing; it is 2 until setScale is called.
     */
    private float mScale = 2;
    private String mText;
    private ColorStateList mColorStateList;
    private float mTextSize;
    /**
     * Its text size is kept at mTextSize * mScale by both setStyle and setScale.
     */
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both paths are rebuilt by measureBounds in marker coordinates, with the origin at the
     * top-left of the content box.
     */
    private final Path mRectanglePath;
    private final Path mTrianglePath;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDrawableBounds;
    private final Rect mContentBounds;
    private final Rect mTextBounds;
    /**
     * Scratch rectangle for glyph bounds in drawText.
     */
    private final Rect mTempRect;
    /**
     * The content box plus the pin height; getIntrinsicWidth and getIntrinsicHeight report its
     * size.
     */
    private final Rect mBounds;
    /**
     * The content box inset by half the border width, so a stroke centred on the outline stays
     * inside the content box.
     */
    private final RectF mTmpBounds;

    public CarMarkerDrawable(Context context) {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mRectanglePath = new Path();
        mTrianglePath = new Path();

        mDrawableBounds = new Rect();
        mContentBounds = new Rect();
        mTextBounds = new Rect();
        mTempRect = new Rect();
        mBounds = new Rect();

        mTmpBounds = new RectF();
    }

    public void setStyle(Context context, int styleId) {
        TypedArray ta = context.obtainStyledAttributes(styleId, R.styleable.CarMarkerDrawable);

        mDrawablePadding = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_drawablePadding, 0);
        mDrawable = ta.getDrawable(R.styleable.CarMarkerDrawable_android_drawable);
        if (mDrawable != null) {
            // mutate() gives this instance its own drawable state, so the setBounds calls here and
            // in draw do not change other drawables loaded from the same resource.
            mDrawable = DrawableCompat.wrap(mDrawable.mutate());
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

        mBackgroundColor = ta.getColorStateList(R.styleable.CarMarkerDrawable_markerFillColor);
        mBorderColor = ta.getColorStateList(R.styleable.CarMarkerDrawable_markerOutlineColor);
        mBorderWidth = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_markerOutlineWidth, 0);
        mBorderRadius = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_markerOutlineRadius, 0);
        mPinHeight = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_markerPinHeight, 0);
        mDrawableSize = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_markerPinDrawableSize, 0);

        mContentPaddingLeft = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_paddingLeft, 0);
        mContentPaddingTop = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_paddingTop, 0);
        mContentPaddingRight = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_paddingRight, 0);
        mContentPaddingBottom = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_paddingBottom, 0);

        mContentMinHeight = ta.getDimensionPixelSize(R.styleable.CarMarkerDrawable_android_minHeight, 0);

        int textAppearance = ta.getResourceId(R.styleable.CarMarkerDrawable_android_textAppearance, 0);
        if (textAppearance != 0) {
            TypedArray appearance = context.obtainStyledAttributes(textAppearance,
                    new int[]{
                            android.R.attr.textSize,
                            android.R.attr.textColor,
                            android.R.attr.textStyle,
                            android.R.attr.fontFamily
                    });

            // Falls back to -1 when the appearance has no textSize.
            mTextSize = appearance.getDimension(0, -1);
            mTextPaint.setTextSize(mTextSize * mScale);

            mColorStateList = appearance.getColorStateList(1);
            if (mColorStateList != null) {
                mTextPaint.setColor(mColorStateList.getDefaultColor());
            }
            int style = appearance.getInt(2, -1);
            String family = appearance.getString(3);
            mTextPaint.setTypeface(Typeface.create(family, style));

            appearance.recycle();
        } else {
            // Without a text appearance, mTextSize falls back to 12, so a later setScale derives
            // the size from that value.
            mColorStateList = null;
            mTextPaint.setColor(Color.RED);
            mTextSize = 12;
            mTextPaint.setTextSize(mTextSize * mScale);
        }

        ta.recycle();

        // Picks the text colour for the current state before the layout is measured.
        jumpToCurrentState();
        measureBounds();
    }

    public void setScale(float scale) {
        mScale = scale;
        // Uses the unscaled mTextSize, so calls do not compound; with mTextSize 12, setScale(3)
        // gives 36 whatever the previous scale was.
        mTextPaint.setTextSize(mTextSize * scale);
        measureBounds();
    }

    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();

        if (mColorStateList != null) {
            int textColor = getColorForState(mColorStateList);
            mTextPaint.setColor(textColor);
        }
    }

    public void setText(String text) {
        mText = text;
        measureBounds();
    }

    public void setChecked(boolean checked) {
        setStateState(android.R.attr.state_checked, checked);
    }

    public void setFocused(boolean focused) {
        setStateState(android.R.attr.state_focused, focused);
    }

    /**
     * Adds stateAttr to the state set or removes it, doing nothing when it is already present or
     * absent as requested.
     */
    private void setStateState(int stateAttr, boolean stateEnabled) {
        int[] currentState = getState();

        // binarySearch needs a sorted array; a non-negative index means the attribute is present.
        Arrays.sort(currentState);
        int stateAttrIndex = Arrays.binarySearch(currentState, stateAttr);

        if ((stateAttrIndex >= 0) != stateEnabled) {
            int newStatesSize = currentState.length + (stateEnabled ? 1 : -1);
            int[] newStates = new int[newStatesSize];
            // Example: state {A, B} with C enabled becomes {A, B, C}; disabling B at index 1
            // copies A, then everything after index 1.
            if (newStatesSize > currentState.length) {
                System.arraycopy(currentState, 0, newStates, 0, currentState.length);
                newStates[newStates.length - 1] = stateAttr;
            } else {
                System.arraycopy(currentState, 0, newStates, 0, stateAttrIndex);
                System.arraycopy(currentState, stateAttrIndex + 1, newStates, stateAttrIndex, currentState.length - stateAttrIndex - 1);
            }

            setState(newStates);
            // Refreshes the text colour for the new state before the redraw is requested.
            jumpToCurrentState();
            invalidateSelf();
        }
    }

    /**
     * Lays out the content from the origin: icon first, text after it, both centred vertically. It
     * then adds padding and border to the size and builds the outline paths from the result.
     */
    private void measureBounds() {
        mTextBounds.setEmpty();
        if (!TextUtils.isEmpty(mText)) {
            getTextBounds(mText, mTextBounds, mTextPaint);
        }

        mDrawableBounds.setEmpty();
        if (mDrawable != null) {
            // Keeps the icon's aspect ratio; for a 24x12 intrinsic icon, mDrawableSize 10 and
            // scale 2, the icon bounds become 40 wide and 20 high. The left and top come from
            // mTextBounds, which is empty or at the origin here, so they are 0.
            float ratio = (float) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
            mDrawableBounds.left = mTextBounds.left;
            mDrawableBounds.top = mTextBounds.top;
            mDrawableBounds.bottom = scale(mDrawableSize);
            mDrawableBounds.right = (int) scale(mDrawableSize * ratio);
        }
        if (!mDrawableBounds.isEmpty() && !mTextBounds.isEmpty()) {
            // Places the text right of the icon; mDrawablePadding is added without scaling.
            mTextBounds.offsetTo(mDrawableBounds.right + mDrawablePadding, 0);
        }

        mContentBounds.setEmpty();
        mContentBounds.union(mDrawableBounds);
        mContentBounds.union(mTextBounds);

        // Enforces the minimum content height; with content 30 high and mContentMinHeight 40, the
        // bottom becomes 40.
        mContentBounds.bottom = Math.max(mContentBounds.top + mContentMinHeight, mContentBounds.bottom);

        // Centres text and icon within the content height; with a content height of 40 and text 20
        // high, the text moves down by 10.
        mTextBounds.offset(0, (int) (mContentBounds.centerY() - mTextBounds.height() / 2f));
        mDrawableBounds.offset(0, (int) (mContentBounds.centerY() - mDrawableBounds.height() / 2f));

        // Padding and the full border width are added only to the right and bottom edges; draw
        // shifts the content by the left and top padding plus half the border to match.
        mContentBounds.bottom += scale(mContentPaddingTop + mContentPaddingBottom + mBorderWidth);
        mContentBounds.right += scale(mContentPaddingLeft + mContentPaddingRight + mBorderWidth);

        mBounds.set(mContentBounds);
        // The pin extends below the content box by mPinHeight, which is not scaled.
        mBounds.bottom += mPinHeight;

        mTmpBounds.set(mContentBounds);
        mTmpBounds.inset(scale(mBorderWidth / 2f), scale(mBorderWidth / 2f));

        mTrianglePath.reset();
        // The triangle's base is 2 * mPinHeight wide on the rectangle's bottom edge, and its apex
        // lies mPinHeight below that edge.
        mTrianglePath.moveTo(mTmpBounds.centerX() - mPinHeight, mTmpBounds.bottom);
        mTrianglePath.lineTo(mTmpBounds.centerX(), mTmpBounds.bottom + mPinHeight);
        mTrianglePath.lineTo(mTmpBounds.centerX() + mPinHeight, mTmpBounds.bottom);

        mRectanglePath.reset();
        mRectanglePath.addRoundRect(mTmpBounds, scale(mBorderRadius), scale(mBorderRadius), Path.Direction.CW);
        mRectanglePath.close();

        // Path.op needs API 19. On older versions the paths stay separate and draw uses
        // drawBackgroundLegacy, which paints each path on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRectanglePath.op(mTrianglePath, Path.Op.UNION);
        }
    }

    /**
     * Rounds up, so 5 at scale 1.5 gives 8.
     */
    private int scale(int size) {
        return (int) Math.ceil(size * mScale);
    }

    private float scale(float size) {
        return size * mScale;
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
        // Includes the pin below the content box.
        return mBounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBounds.width();
    }

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            drawBackgroundLegacy(canvas);
        } else {
            drawBackground(canvas);
        }

        canvas.save();
        // Moves the origin to where measureBounds laid out the content, past the left and top
        // padding and half the border.
        canvas.translate(scale(mContentPaddingLeft + mBorderWidth / 2f), scale(mContentPaddingTop + mBorderWidth / 2f));
        if (mDrawable != null) {
            // Bounds are set again on every draw because setStyle set them to the icon's intrinsic
            // size.
            mDrawable.setBounds(mDrawableBounds);
            mDrawable.draw(canvas);
        }

        if (!TextUtils.isEmpty(mText)) {
            drawText(canvas, mText, mTextBounds, mTextPaint);
        }
        canvas.restore();
    }

    /**
     * Fills and strokes the merged outline, so the border runs around the pin as well as the
     * rectangle.
     */
    private void drawBackground(Canvas canvas) {
        if (mBackgroundColor != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(getColorForState(mBackgroundColor));
            canvas.drawPath(mRectanglePath, mPaint);
        }

        if (mBorderColor != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(scale(mBorderWidth));
            mPaint.setColor(getColorForState(mBorderColor));
            canvas.drawPath(mRectanglePath, mPaint);
        }
    }

    /**
     * On older versions, paints the pin border first, then the rectangle fill and border, then the
     * pin fill again so it overlaps the rectangle's bottom border.
     */
    private void drawBackgroundLegacy(Canvas canvas) {
        if (mBorderColor != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(scale(mBorderWidth));
            mPaint.setColor(getColorForState(mBorderColor));
            canvas.drawPath(mTrianglePath, mPaint);
        }

        if (mBackgroundColor != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(getColorForState(mBackgroundColor));

            canvas.drawPath(mRectanglePath, mPaint);
        }

        if (mBorderColor != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(scale(mBorderWidth));
            mPaint.setColor(getColorForState(mBorderColor));

            canvas.drawPath(mRectanglePath, mPaint);
        }

        if (mBackgroundColor != null) {
            // Fill the pin again, shifted up, so it covers the border drawn along the rectangle's bottom
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(getColorForState(mBackgroundColor));
            canvas.save();
            // -mBorderWidth / 2 is integer division before the int scale overload. With border 3
            // and scale 2, -1 scales to -2, and the shift is -2.5.
            canvas.translate(0, scale(-mBorderWidth / 2) - 0.5f);
            canvas.drawPath(mTrianglePath, mPaint);
            canvas.restore();
        }
    }

    /**
     * Uses the default colour when no entry matches the current state.
     */
    private int getColorForState(ColorStateList backgroundColor) {
        return backgroundColor.getColorForState(getState(), backgroundColor.getDefaultColor());
    }

    private void drawText(Canvas canvas, String text, Rect rect, TextPaint paint) {
        // Shortens the text with an ellipsis if it is wider than the text box laid out by
        // measureBounds.
        CharSequence ellipsized = TextUtils.ellipsize(text,
                paint,
                rect.width(),
                TextUtils.TruncateAt.END);

        paint.getTextBounds(text, 0, text.length(), mTempRect);

        // Places the baseline so the glyphs' vertical midpoint sits on the box centre. With glyph
        // bounds from -20 to 5, the baseline is 7.5 below centerY.
        canvas.drawText(ellipsized.toString(), rect.left, rect.centerY() - (mTempRect.bottom + mTempRect.top) / 2f, paint);
    }

    /**
     * Moves the measured bounds to the origin. The width is the rounded-up advance from
     * measureText, and the height comes from the glyph bounds.
     */
    private static void getTextBounds(String text, Rect r, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), r);
        int height = r.height();
        int width = (int) Math.ceil(paint.measureText(text));
        r.set(0, 0, width, height);
    }
}
