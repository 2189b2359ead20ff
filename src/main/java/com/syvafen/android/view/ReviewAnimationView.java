/*
 * Animates two hand bitmaps moving diagonally toward each other until they overlap. An
 * ObjectAnimator changes the "progress" property from 0 to 1 over 1500 ms through setProgress,
 * which turns progress into two draw positions. onSizeChanged sets the start points around the
 * view's centre, and onDraw paints both bitmaps where they are now. The animation starts once the
 * view has been inflated.
 */
package com.syvafen.android.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalnorex.voiturelib.R;

public class ReviewAnimationView extends View {

    private final ObjectAnimator mOwnerAnimator;

    private float mProgress;

    private final Point mDriverStartPoint;
    private final Point mOwnerStartPoint;
    private final Point mDriverPoint;
    private final Point mOwnerPoint;
    private final Bitmap mDriverHand;
    private final Bitmap mOwnerHand;
    /**
     * Each hand moves this far on both axes at full progress; a hand 90 px wide moves 30 px.
     */
    private final int mOverlapDistance;

    public ReviewAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDriverStartPoint = new Point();
        mOwnerStartPoint = new Point();
        mDriverPoint = new Point();
        mOwnerPoint = new Point();

        // A plain View skips onDraw by default, and this call turns drawing back on.
        setWillNotDraw(false);

        Resources resources = context.getResources();
        mDriverHand = BitmapFactory.decodeResource(resources, R.drawable.f_hand_high_five);
        mOwnerHand = BitmapFactory.decodeResource(resources, R.drawable.f_hand_high_five2);
        mOverlapDistance = mDriverHand.getWidth() / 3;

        // The property name makes the animator call setProgress, which is why that setter is kept
        // with @Keep.
        mOwnerAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        mOwnerAnimator.setDuration(1500L);
        mOwnerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startAnimation();
    }

    private void startAnimation() {
        // Cancelling first makes any call replay from 0 rather than resume.
        mOwnerAnimator.cancel();
        mOwnerAnimator.start();
    }

    @Keep
    public void setProgress(float value) {
        mProgress = value;
        // Example: driver start (110,70), offset 30, progress 0.5 gives (125,85); the owner hand
        // moves the same amount up and left.
        mDriverPoint.x = (int) (mDriverStartPoint.x + mOverlapDistance * mProgress);
        mDriverPoint.y = (int) (mDriverStartPoint.y + mOverlapDistance * mProgress);

        mOwnerPoint.x = (int) (mOwnerStartPoint.x - mOverlapDistance * mProgress);
        mOwnerPoint.y = (int) (mOwnerStartPoint.y - mOverlapDistance * mProgress);

        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int centerX = w / 2;
        int centerY = h / 2;

        // The driver hand's bottom-right corner and the owner hand's top-left corner both start on
        // the centre; at w=400, h=300 with a 90x80 hand that is (110,70) and (200,150).
        mDriverStartPoint.set(centerX - mDriverHand.getWidth(), centerY - mDriverHand.getHeight());
        mOwnerStartPoint.set(centerX, centerY);

        // This recomputes the drawn positions from the new start points and the current
        // offset.
        setProgress(mProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The owner hand is drawn second, so it lies over the driver hand where they overlap.
        canvas.drawBitmap(mDriverHand, mDriverPoint.x, mDriverPoint.y, null);
        canvas.drawBitmap(mOwnerHand, mOwnerPoint.x, mOwnerPoint.y, null);
    }
}
