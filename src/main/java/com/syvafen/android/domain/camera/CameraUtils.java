/*
 * Sets the camera preview orientation and the rotation stored with captured pictures from the
 * current display rotation and the camera's mounted orientation and facing. The display rotation
 * constant is turned into degrees, then separate formulas for front and back cameras produce both
 * values, which are applied to the given Camera.
 */
package com.syvafen.android.domain.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.SparseIntArray;
import android.view.Surface;

public final class CameraUtils {

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // An unrecognised rotation value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int displayOrientation;
        // The front camera's preview is mirrored, so its sum is negated. For sensor orientation
        // 270 and display rotation 90, (270+90)%360 = 0, and (360-0)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // Adding 360 keeps the result non-negative. For back sensor 90 and display 90, the
            // result is (90-90+360)%360 = 0.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        // Rotation of captured pictures, with the display rotation rounded to a multiple of 90
        int computedOrientation = (degrees + 45) / 90 * 90;
        int rotationHack;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For back sensor 90 and display 90, the back branch gives (90+90)%360 = 180.
            rotationHack = (info.orientation - computedOrientation + 360) % 360;
        } else {
            rotationHack = (info.orientation + computedOrientation) % 360;
        }
        // The parameters are read, changed and written back, because a Camera.Parameters object
        // has no effect until it is passed to setParameters.
        Camera.Parameters params = camera.getParameters();
        params.setRotation(rotationHack);
        camera.setParameters(params);

        camera.setDisplayOrientation(displayOrientation);
    }
}
