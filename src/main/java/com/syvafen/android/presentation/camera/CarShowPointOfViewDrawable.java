package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.syvafen.android.R;
import com.syvafen.android.data.model.camera.Cardinal;
import com.syvafen.android.util.LogUtil;

/**
 *
 * <code>Drawable</code> class used to draw the car picture by the PoV in car show mode
 * Can be cycled manually through the cardinal points
 * Can be cycled every second if automatically triggered
 *
 */
class CarShowPointOfViewDrawable extends Drawable implements Animatable {

    /**
     * Draws the car picture with point-of-view markers placed on an ellipse around it. It shows
     * either one fixed point or all points, with the current point highlighted.
     */
    private static final String TAG = LogUtil.makeLogTag(CarShowPointOfViewDrawable.class);

    private final BitmapDrawable mCarDrawable;
    private final BitmapDrawable mPovDrawable;
    private final ColorMatrixColorFilter mGrayscaleFilter;
    /**
     * Bound to the constructing thread's Looper, so the drawable has to be built on a looper
     * thread such as the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Uses the cardinal value as an index into POINTS. This stays consistent only while
            // POINTS holds 0..length-1.
            mCardinalPoint = (mCardinalPoint + 1) % Cardinal.POINTS.length;
            invalidateSelf();
            // Keeps cycling once per second until stop() removes the pending message.
            mHandler.sendEmptyMessageDelayed(0, 1000);
            return true;
        }
    });
    private int mCardinalPoint = Cardinal.POINTS[0];
    private float mSweepArc;
    private boolean mSinglePointMode = false;

    // Bounds calculated & set by onBoundsChange callback
    private final Rect mPovBounds = new Rect();
    private final Rect mCarBounds = new Rect();
    private final Rect mEllipseBounds = new Rect();

    // Path related data cached to avoid useless garbage collection
    // point = sweepArc * cardinal point
    private final float[] mPos = new float[2]; // array to get CartesianX & CartesianY of point
    private final float[] mTan = new float[2]; // array to get the tangent X & Y of point
    // Path measure used to get, for each point of the car periphery, the cartesian values & tan values
    private final PathMeasure mPathMeasure = new PathMeasure();

    /***
     * @param context Context of the bitmap used by the drawable
     * @param pointOfView Cardinal point of view used
     */
    CarShowPointOfViewDrawable(Context context, @Cardinal int pointOfView) {
        this(context);
        // Single point mode never starts cycling on its own. It draws only this point.
        mCardinalPoint = pointOfView;
        mSinglePointMode = true;
    }

    /***
     * @param context Context of the bitmap used by the drawable
     */
    CarShowPointOfViewDrawable(Context context) {
        super();
        mCarDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.panoramic_empty);
        mCarBounds.set(0, 0, mCarDrawable.getIntrinsicWidth(), mCarDrawable.getIntrinsicHeight());
        mCarDrawable.setBounds(mCarBounds);

        // mutate() keeps the alpha and filter changes made in drawAllPoints from reaching other
        // users of the same resource.
        mPovDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.camera_pov_shape).mutate();
        mPovBounds.set(0, 0, mPovDrawable.getIntrinsicWidth(), mPovDrawable.getIntrinsicHeight());
        mPovDrawable.setBounds(mPovBounds);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mGrayscaleFilter = new ColorMatrixColorFilter(matrix);

        // Computed with the car at the origin so the intrinsic size is known before any bounds are
        // set.
        computeRadiusBounds();
    }

    /**
     * Force cardinal point of picture. Can be useful during restoring
     *
     * @param cardinalPoint Cardinal point value
     */
    void setCardinalPoint(int cardinalPoint) {
        mCardinalPoint = cardinalPoint;
        // Positions are recomputed from the current bounds before invalidating.
        computeDrawablePositions(getBounds());

        invalidateSelf();
    }

    @Override
    public void start() {
        // The first step comes after two seconds. Later steps come every second from the handler.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void stop() {
        mHandler.removeMessages(0);
    }

    @Override
    public boolean isRunning() {
        return mHandler.hasMessages(0);
    }

    /***
     * Computes physical car & radius shape : size & position
     */
    private void computeDrawablePositions(Rect bounds) {
        // Centres the car in the bounds. When the bounds are smaller than the bitmap, the offsets
        // go negative.
        int widthOffset = (bounds.width() - mCarDrawable.getIntrinsicWidth()) / 2;
        int heightOffset = (bounds.height() - mCarDrawable.getIntrinsicHeight()) / 2;
        mCarBounds.set(widthOffset, heightOffset,
                widthOffset + mCarDrawable.getIntrinsicWidth(),
                heightOffset + mCarDrawable.getIntrinsicHeight());

        mCarDrawable.setBounds(mCarBounds);
        computeRadiusBounds();
        computeSweepArc();
    }

    /***
     * Computes the path distance between two consecutive points of view
     */
    private void computeSweepArc() {
        Path path = new Path();
        path.addOval(new RectF(mEllipseBounds), Path.Direction.CW);
        mPathMeasure.setPath(path, true);
        // Path length divided by the number of points gives the distance between neighbours. Point
        // i is drawn at mSweepArc * i along the clockwise oval.
        mSweepArc = mPathMeasure.getLength() / Cardinal.POINTS.length;
    }

    /**
     * Compute ellipse just around the picture but at the PoV position
     */
    private void computeRadiusBounds() {
        mEllipseBounds.set(mCarBounds);
        // A negative inset grows the rect by half the marker size, so marker centres sit on an
        // ellipse just outside the car.
        mEllipseBounds.inset(-mPovBounds.width() / 2, -mPovBounds.height() / 2);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        computeDrawablePositions(bounds);
    }

    @Override
    public int getIntrinsicHeight() {
        // Adds the full marker height on top of the ellipse, so markers centred on its top and
        // bottom still fit. Example: car 200x100 and marker 40x40 give an ellipse of 240x140 and
        // an intrinsic size of 280x180.
        return mEllipseBounds.height() + mPovDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mEllipseBounds.width() + mPovDrawable.getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        mCarDrawable.draw(canvas);

        if (mSinglePointMode) {
            drawSinglePoint(canvas, mCardinalPoint);
        } else {
            drawAllPoints(canvas);
        }
    }

    private void drawSinglePoint(Canvas canvas, int cardinalPoint) {
        // Fills mPos with the point on the ellipse and mTan with the direction of travel there.
        mPathMeasure.getPosTan(mSweepArc * cardinalPoint, mPos, mTan);

        // Centres the marker on that point.
        mPovBounds.offsetTo(
                Math.round(mPos[0] - mPovDrawable.getIntrinsicWidth() / 2),
                Math.round(mPos[1] - mPovDrawable.getIntrinsicHeight() / 2)
        );
        mPovDrawable.setBounds(mPovBounds);
        // Rotates the marker to follow the ellipse's tangent. save/restore keeps the rotation off
        // later draws.
        float degrees = (float) Math.toDegrees(Math.atan2(mTan[1], mTan[0]));
        canvas.save();
        canvas.rotate(degrees, mPovBounds.centerX(), mPovBounds.centerY());
        mPovDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawAllPoints(Canvas canvas) {
        // Iterates all cardinal points
        for (int point : Cardinal.POINTS) {
            // One point is colored, others are filtered with grayscale
            if (mCardinalPoint == point) {
                // The same marker drawable is reused for every point, so both the filter and the
                // alpha must be set on each pass.
                mPovDrawable.setColorFilter(null);
                mPovDrawable.setAlpha(0xFF);
            } else {
                mPovDrawable.setColorFilter(mGrayscaleFilter);
                mPovDrawable.setAlpha(100);
            }

            drawSinglePoint(canvas, point);
        }
    }

    /**
     * Alpha and colour filters set from outside are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
        // non-implemented method
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // non-implemented method
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
