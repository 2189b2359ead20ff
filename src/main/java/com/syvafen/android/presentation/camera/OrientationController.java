/*
 * Turns orientation sensor readings into the rotation to apply for the chosen camera, and reports
 * it only when it changes. Readings produce callbacks only after setCameraId has loaded the
 * camera's info and a listener has been set. enable and disable start and stop the sensor, and
 * release clears the camera info so later readings are ignored.
 */
package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

public class OrientationController {

    private OrientationEventListener mOrientationEventListener;
    private CameraOrientationListener mCameraOrientationListener;
    private Camera.CameraInfo mCameraInfo;
    private int mOrientation;

    public OrientationController(final Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (mCameraInfo == null || mCameraOrientationListener == null) return;

                // Rounds to the nearest multiple of 90: 44 becomes 0, 46 becomes 90, and 350
                // becomes 360, which the modulo below folds to 0.
                orientation = (orientation + 45) / 90 * 90;

                int rotation;
                // Front cameras subtract the device angle and back cameras add it. Example: a
                // sensor mounted at 90 with the device at 270 gives 180 on the front and 0 on the
                // back.
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (mCameraInfo.orientation - orientation + 360) % 360;
                } else {
                    rotation = (mCameraInfo.orientation + orientation) % 360;
                }

                // mOrientation starts at 0, so an initial rotation of 0 is never reported.
                if (mOrientation != rotation) {
                    mOrientation = rotation;
                    mCameraOrientationListener.onCameraOrientationChange(mOrientation);
                }
            }
        };
    }

    public void enable() {
        mOrientationEventListener.enable();
    }

    public void disable() {
        mOrientationEventListener.disable();
    }

    public void setCameraOrientationListener(CameraOrientationListener cameraOrientationListener) {
        mCameraOrientationListener = cameraOrientationListener;
    }

    public void setCameraId(int cameraId) {
        mCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, mCameraInfo);
    }

    public void release() {
        mCameraInfo = null;
    }

    interface CameraOrientationListener {
        void onCameraOrientationChange(int newOrientation);
    }
}
