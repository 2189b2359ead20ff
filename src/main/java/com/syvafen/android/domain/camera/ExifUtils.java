package com.syvafen.android.domain.camera;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * EXIF reading for the pictures the camera hands over as JPEG bytes.
 */
public final class ExifUtils {

    private ExifUtils() {}

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF orientation asks
     * for; 0 when the bytes carry no orientation or cannot be read as EXIF.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
