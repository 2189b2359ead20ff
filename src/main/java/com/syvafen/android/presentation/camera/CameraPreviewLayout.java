/*
 * Sizes a preview container so it keeps the camera preview's aspect ratio inside the space left
 * above a bottom bar of mCameraBottomBarMinHeight pixels. onMeasure asks the CameraController for
 * its optimal preview size and remembers the last non-null one, for when the controller is gone or
 * returns null. It falls back to 4:3 when no size was ever seen. Setting a controller after layout
 * requests a new measure pass.
 */
package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraPreviewLayout extends RelativeLayout {

    private CameraController mCameraController;
    private Camera.Size mLastPreviewSize;
    private int mCameraBottomBarMinHeight;

    public CameraPreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCameraController(CameraController cameraController) {
        mCameraController = cameraController;

        if (mCameraController != null && getWidth() > 0) {
            requestLayout();
        }
    }

    public void setCameraBottomBarMinHeight(int cameraBottomBarMinHeight) {
        mCameraBottomBarMinHeight = cameraBottomBarMinHeight;
    }

    public void release() {
        mCameraController = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The final preview width & height
        int width;
        int height;

        // Desired width & height
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The bottom bar's minimum height is reserved before the preview is fitted.
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec) - mCameraBottomBarMinHeight;

        // The display ratio is height over width, while the preview ratio is camera width over
        // height, so a landscape camera size is compared against a portrait area.
        float displayRatio = desiredHeight / (float) desiredWidth;
        float previewRatio = getRatio(getPreviewSize());

        // Example: a 1080x1920 space with a 200 bar leaves 1080x1720, ratio 1.593. A 1920x1080
        // preview has ratio 1.778, so the else branch keeps height 1720 and width becomes
        // 1720/1.778 = 967.
        if (displayRatio > previewRatio) {
            // Screen is 'taller' than preview, so scale the image to match with the width
            width = desiredWidth;
            height = (int) (width * previewRatio);
        } else {
            // Screen is 'wider' than preview, so scale the image to match with the height
            height = desiredHeight;
            width = (int) (height / previewRatio);
        }

        // Both dimensions are forced EXACTLY, so children are laid out in the fitted size and not
        // the parent's.
        int heightSpecMode = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            heightSpecMode
        );
    }

    private Camera.Size getPreviewSize() {
        if (mCameraController == null) {
            return mLastPreviewSize;
        }

        // A null answer keeps the previous size rather than dropping to the 4:3 default.
        Camera.Size size = mCameraController.getOptimalPreviewSize();
        if (size == null) {
            size = mLastPreviewSize;
        } else {
            mLastPreviewSize = size;
        }

        return size;
    }

    private float getRatio(Camera.Size size) {
        return size == null
            ? 4 / 3f
            : size.width / (float) size.height;
    }
}
