/*
 * Orders camera sizes so the one to use for a view of the given width and height comes first.
 * Ratios are taken as the longer side over the shorter, so 1080x1920 and 1920x1080 count alike.
 */
package com.syvafen.android.domain.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Sizes whose aspect ratio is closest to width:height come first (either orientation), and among
 * those the largest.
 */
public class CameraRatioSizeComparator implements Comparator<Camera.Size> {

    private final double mRatio;

    public CameraRatioSizeComparator(int width, int height) {
        mRatio = ratio(width, height);
    }

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        int result = Double.compare(Math.abs(ratio(lhs.width, lhs.height) - mRatio),
                Math.abs(ratio(rhs.width, rhs.height) - mRatio));
        if (result == 0) {
            // On equal ratios rhs is compared with lhs, so the larger area sorts first: for 16:9,
            // 1920x1080 comes before 1280x720. The long product can't overflow.
            result = Long.compare((long) rhs.width * rhs.height, (long) lhs.width * lhs.height);
        }
        return result;
    }

    private static double ratio(int width, int height) {
        int longer = Math.max(width, height);
        int shorter = Math.min(width, height);
        return shorter == 0 ? 0 : (double) longer / shorter;
    }
}
