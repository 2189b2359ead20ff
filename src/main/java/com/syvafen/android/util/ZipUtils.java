package com.syvafen.android.util;

import com.syvafen.android.utils.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Zips files on the calling thread.
 */
public final class ZipUtils {

    private ZipUtils() {}

    /** Writes the given files (folders with their content) into {@code zipFile}, replacing it. */
    public static void compressSync(File zipFile, List<File> files) throws IOException {
        ZipHelper.INSTANCE.zipAll(files, zipFile);
    }
}
