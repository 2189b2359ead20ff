/*
 * Shows the camera preview on a SurfaceView and reports tapped focus areas. A CameraController
 * given through setCameraController is wired to the surface. If the surface and a laid-out size
 * already exist, the preview starts at once. Otherwise surfaceCreated and surfaceChanged set the
 * display and start the preview, and surfaceDestroyed releases the controller. Each ACTION_DOWN
 * becomes a square around the finger, scaled onto a -1000..1000 grid per axis and passed to the
 * OnFocusTouchListener.
 */
package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvafen.android.R;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private CameraController mCameraController;
    private OnFocusTouchListener mOnFocusTouchListener;
    private int mFocusTouchMargin;

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Layout-editor previews stop here, leaving mHolder null and the focus margin at zero.
        if (isInEditMode()) return;

        setZOrderMediaOverlay(true);

        mHolder = getHolder();
        // The view registers for surface lifecycle events. The deprecated push-buffer type matters
        // only on old platform versions; newer ones set it on their own.
        mHolder.addCallback(this);
        //noinspection deprecation
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The margin is the side length, in pixels, of the square focus area built around each
        // tap.
        mFocusTouchMargin = getResources().getDimensionPixelOffset(R.dimen.camera_focus_touch_margin);
    }

    public void setOnFocusTouchListener(OnFocusTouchListener onFocusTouchListener) {
        mOnFocusTouchListener = onFocusTouchListener;
    }

    public void setCameraController(CameraController cameraController) {
        mCameraController = cameraController;

        // The preview starts right away only when the surface exists and the view has been laid
        // out (width above zero). Otherwise the surface callbacks start it later.
        if (mHolder.getSurface() != null && mCameraController != null && getWidth() > 0) {
            mCameraController.setPreviewSize();
            mCameraController.setPreviewDisplay(mHolder);
            mCameraController.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCameraController == null) return;

        mCameraController.setPreviewDisplay(holder);
        mCameraController.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCameraController != null) {
            // The surface is gone, so the controller is released rather than only stopped.
            mCameraController.release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) return;

        if (mCameraController != null) {
            // A size change stops the preview, lets the controller choose a preview size again,
            // and restarts on the same holder.
            mCameraController.stopPreview();
            mCameraController.setPreviewSize();
            mCameraController.setPreviewDisplay(holder);
            mCameraController.startPreview();
        }
    }

    public void release() {
        // This only drops the controller so later surface callbacks do nothing; it does not
        // release the camera itself.
        mCameraController = null;
    }

    //
    // Focus touch callback
    //

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnFocusTouchListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect rect = calculateFocusArea(event.getX(), event.getY());
            mOnFocusTouchListener.onFocusTouch(rect);
        }

        // The focus listener only observes the tap; the return value comes from the default View
        // handling.
        return super.onTouchEvent(event);
    }

    private Rect calculateFocusArea(float x, float y) {
        // Example: with a 1080-wide view, a margin of 100 and a tap at x=540, the inner edge 490
        // maps to -92 and the outer edge 590 maps to 92. Margin / 2 is integer division, so an odd
        // margin loses a pixel.
        float innerX = x - mFocusTouchMargin / 2;
        float innerY = y - mFocusTouchMargin / 2;

        int transformedInnerX = transformForFocus(innerX, getWidth());
        int transformedInnerY = transformForFocus(innerY, getHeight());

        int transformedOuterX = transformForFocus(x + mFocusTouchMargin / 2, getWidth());
        int transformedOuterY = transformForFocus(y + mFocusTouchMargin / 2, getHeight());

        return new Rect(transformedInnerX, transformedInnerY, transformedOuterX, transformedOuterY);
    }

    private int transformForFocus(float value, int measure) {
        // Maps 0..measure linearly onto -1000..1000, so the left edge gives -1000 and the right
        // edge 1000. Squares near an edge are clamped into that range.
        // UIController.transformForView applies the inverse mapping.
        value = ((value / measure) * 2000) - 1000;
        return clampForFocus(value);
    }

    private int clampForFocus(float value) {
        return clamp((int) value, -1000, 1000);
    }

    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public interface OnFocusTouchListener {
        void onFocusTouch(Rect focusRect);
    }
}
