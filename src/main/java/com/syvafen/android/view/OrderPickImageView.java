/*
 * Draws a square image view whose frame depends on whether an image is set. With no image, it
 * fills a rounded rectangle with the placeholder color and strokes a dashed border. With an image,
 * it strokes a solid border in the picked color and paints the pick drawable over a filled badge
 * in the bottom right corner. Colors, sizes and the dash pattern are read once from style
 * attributes in the constructor. onSizeChanged computes the geometry that onDraw reuses, and
 * setImageDrawable switches the shared paint's dash effect as images come and go.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnorex.voiturelib.R;

/**
 * An image view with a rounded border: a dashed placeholder when empty, and a pick drawable
 * in the bottom right corner once an image is set.
 */
public class OrderPickImageView extends AppCompatImageView {

    /**
     * Used both for the solid border and for the badge fill behind the pick drawable while an
     * image is set.
     */
    private final int mPickedBorderColor;
    private final int mPlaceholderBackgroundColor;
    private final int mPlaceholderBorderColor;
    private final float mBorderRadius;
    private final float mBorderWidth;
    /**
     * The style must supply this drawable, because onSizeChanged and drawBorderForPick use it
     * without a null check.
     */
    private final Drawable mDrawable;
    /**
     * Shared by the constructor and setImageDrawable, and applied to the paint only while no image
     * is set.
     */
    private final DashPathEffect mDashPathEffect;

    /**
     * One paint serves every shape, so each draw method sets style and color before drawing rather
     * than relying on the previous frame.
     */
    private final Paint mPaint;
    /**
     * The view rectangle inset by half the stroke width, so the whole stroke stays inside the
     * view.
     */
    private final RectF mBounds;
    /**
     * The lower right quarter of the badge, filled so that corner of the badge is square rather
     * than round.
     */
    private final RectF mBottomRightRect;
    private final RectF mPickDrawableBounds;

    public OrderPickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The first lookup only finds which style to use (attribute index 0), falling back to
        // Widget_Syvafen_OrderPickPreview; the second lookup applies that style as the default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrderPickImageView, 0, 0);
        int pickPreviewStyleResId = a.getResourceId(R.styleable.OrderPickImageView_pickPreviewStyle,
                R.style.Widget_Syvafen_OrderPickPreview);
        a.recycle();

        // Uses the style resolved above as defStyleRes, so attributes set directly on the view
        // still override it.
        a = context.obtainStyledAttributes(attrs, R.styleable.OrderPickPreview, 0, pickPreviewStyleResId);

        mPickedBorderColor = a.getColor(R.styleable.OrderPickPreview_previewPickedBorderColor, Color.BLACK);
        mBorderWidth = a.getDimension(R.styleable.OrderPickPreview_previewBorderWidth, 0);
        mBorderRadius = a.getDimension(R.styleable.OrderPickPreview_previewBorderRadius, 0);
        mDrawable = a.getDrawable(R.styleable.OrderPickPreview_previewPickedDrawable);
        mPlaceholderBackgroundColor = a.getColor(R.styleable.OrderPickPreview_previewPlaceholderBackgroundColor, Color.RED);
        mPlaceholderBorderColor = a.getColor(R.styleable.OrderPickPreview_previewPlaceholderBorderColor, Color.BLACK);
        // The default 4 is used as raw pixels, because getDimension returns a default value
        // unconverted.
        float dashLength = a.getDimension(R.styleable.OrderPickPreview_previewDashLength, 4);
        a.recycle();

        // Equal on and off lengths: a length of 4 gives 4 px of dash, then a 4 px gap.
        mDashPathEffect = new DashPathEffect(new float[]{dashLength, dashLength}, 0);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mPickedBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeMiter(mBorderWidth);
        // Any image set by the superclass constructor reached setImageDrawable before mPaint
        // existed, so the starting path effect is chosen here.
        mPaint.setPathEffect(getDrawable() == null ? mDashPathEffect : null);

        mBounds = new RectF();
        mPickDrawableBounds = new RectF();
        mBottomRightRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width follows the measured height, and the width from super is discarded; for example, a
        // measured 120×80 becomes 80×80.
        int finalSize = getMeasuredHeight();
        setMeasuredDimension(finalSize, finalSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mBounds.set(0, 0, w, h);
        // The stroke is centered on the path, so a 4 px stroke on a 100 px view gives bounds from
        // 2 to 98.
        mBounds.inset(mPaint.getStrokeWidth() / 2, mPaint.getStrokeWidth() / 2);

        // Worked example with w = h = 100 and a 4 px border: the bounds width is 96, so the third
        // is 32, and the pick bounds start at 66..98 on each axis.
        float thirdWidth = mBounds.width() / 3f;
        mPickDrawableBounds.set(mBounds.right - thirdWidth, mBounds.bottom - thirdWidth, mBounds.right, mBounds.bottom);
        // Shifts the badge up and left by half the border width, here from 66..98 to 64..96.
        mPickDrawableBounds.offset(-mBorderWidth / 2, -mBorderWidth / 2);
        // Drawable bounds are integers, so the float rectangle is truncated.
        mDrawable.setBounds((int) mPickDrawableBounds.left, (int) mPickDrawableBounds.top, (int) mPickDrawableBounds.right, (int) mPickDrawableBounds.bottom);

        // From the badge center to its lower right corner, which is 80..96 in the example above.
        mBottomRightRect.set((int) mPickDrawableBounds.centerX(), (int) mPickDrawableBounds.centerY(), (int) mPickDrawableBounds.right, (int) mPickDrawableBounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The frame style follows whatever drawable the superclass holds at draw time.
        if (getDrawable() != null) {
            drawBorderForPick(canvas);
        } else {
            drawBorderForPlaceholder(canvas);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Called from the superclass constructor before the paint exists; the constructor then
        // picks the path effect itself.
        if (mPaint == null) {
            return;
        }

        // Keeps the dash effect in step with the image, so onDraw never has to choose it.
        if(drawable == null){
            mPaint.setPathEffect(mDashPathEffect);
        } else {
            mPaint.setPathEffect(null);
        }
    }

    private void drawBorderForPlaceholder(Canvas canvas) {
        // Fills first and strokes second over the same bounds, so the border is drawn on top of
        // the background.
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setColor(mPlaceholderBackgroundColor);
        canvas.drawRoundRect(mBounds, mBorderRadius, mBorderRadius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mPlaceholderBorderColor);
        canvas.drawRoundRect(mBounds, mBorderRadius, mBorderRadius, mPaint);
    }


    private void drawBorderForPick(Canvas canvas) {
        //Fill the bottom right corner behind the pick drawable with the border color
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mPickedBorderColor);
        canvas.drawRect(mBottomRightRect, mPaint);
        // The radius is half the badge width plus the border width, so it leaves a ring of border
        // color around the drawable; in the example, 16 + 4 = 20.
        canvas.drawCircle(mPickDrawableBounds.centerX(), mPickDrawableBounds.centerY(), (mPickDrawableBounds.width() / 2) + mBorderWidth, mPaint);

        //Draw the pick drawable
        mDrawable.draw(canvas);

        // The color is still the picked color set above, and the stroke is solid because
        // setImageDrawable cleared the dash effect.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(mBounds, mBorderRadius, mBorderRadius, mPaint);
    }

}
