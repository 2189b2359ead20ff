/*
 * Orders camera preview or picture sizes in one of two modes. With no target size, sizes sort
 * ascending by width, then height. With a target, they sort by closeness to it, so the first
 * element after sorting is the size nearest the target.
 */
package com.syvafen.android.domain.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {
    private int mWidth;
    private int mHeight;

    public CameraSizeComparator() {
    }

    public CameraSizeComparator(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        // A target of 0x0, which is also the no-argument default, selects plain ascending order.
        // Any other target switches to distance ordering.
        if (mWidth == 0 && mHeight == 0) {
            return simpleCompare(lhs, rhs);
        } else {
            return targetCompare(lhs, rhs);
        }
    }

    public int simpleCompare(Camera.Size lhs, Camera.Size rhs) {
        int result = compare(lhs.width, rhs.width);
        if (result == 0) {
            result = compare(lhs.height, rhs.height);
        }
        return result;
    }

    public int targetCompare(Camera.Size lhs, Camera.Size rhs) {
        // Width distance decides first and height breaks ties. With target 1280x720, a 1280x960
        // size (width distance 0) sorts before 1024x720 (width distance 256).
        int result = compare(Math.abs(mWidth - lhs.width), Math.abs(mWidth - rhs.width));
        if (result == 0) {
            result = compare(Math.abs(mHeight - lhs.height), Math.abs(mHeight - rhs.height));
        }
        return result;
    }

    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
