package com.syvafen.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fuel gauge the user sets by touch: a horizontal track filled from the left up to the current
 * position, with a handle to drag. The position runs from 0 (empty) to {@link #getMax()} (full);
 * {@link #getPositionFraction()} gives it as a share of the full tank (0 to 1).
 */
public class GasGaugeView extends View {

    private static final float MAX = 1f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mTrackHeight;
    private final float mHandleRadius;

    private float mPosition;

    public GasGaugeView(Context context) {
        this(context, null);
    }

    public GasGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GasGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackHeight = dp(12);
        mHandleRadius = dp(14);
        mTrackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        mFillPaint.setColor(Color.parseColor("#FF43A047"));
        mHandlePaint.setColor(Color.WHITE);
        mHandlePaint.setShadowLayer(dp(2), 0, dp(1), Color.parseColor("#66000000"));
        setLayerType(LAYER_TYPE_SOFTWARE, mHandlePaint);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public float getMax() {
        return MAX;
    }

    public float getPosition() {
        return mPosition;
    }

    /** Values outside 0..max are brought back to the nearest end. */
    public void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(MAX, position));
        invalidate();
    }

    public float getPositionFraction() {
        return mPosition / MAX;
    }

    public float getPositionPercent() {
        return getPositionFraction();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (mHandleRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + mHandleRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mHandleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = mTrackHeight / 2f;

        mRect.set(left, centerY - radius, right, centerY + radius);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);

        float handleX = left + (right - left) * getPositionFraction();
        mRect.set(left, centerY - radius, handleX, centerY + radius);
        canvas.drawRoundRect(mRect, radius, radius, mFillPaint);

        canvas.drawCircle(handleX, centerY, mHandleRadius, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Dragging the handle must not scroll the screen around it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return;
        }
        setPosition((x - trackLeft()) / width * MAX);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
