package com.syvafen.android.util;

import android.content.Context;

import java.io.File;

/**
 * The older screens' EXIF writer: tags a picture file as the camera screens do, keeping the
 * orientation the file already has.
 */
public final class ExifUtils {

    private ExifUtils() {}

    public static void writeExifToFile(Context context, File file) {
        com.syvafen.android.presentation.camera.ExifUtils.INSTANCE.writeExifToFile(context, file, 0);
    }
}
