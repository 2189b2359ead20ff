package com.syvafen.android.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.util.Arrays;

/**
 * A text listing of a folder's tree, for support reports: one line per file or folder, indented
 * by depth, files with their size.
 */
public final class FileTreeUtils {

    private FileTreeUtils() {}

    public static String getFileTree(Context context, File root) {
        StringBuilder builder = new StringBuilder();
        if (root != null) {
            appendTree(context, builder, root, 0);
        }
        return builder.toString();
    }

    private static void appendTree(Context context, StringBuilder builder, File file, int depth) {
        for (int i = 0; i < depth; i++) {
            builder.append("  ");
        }
        builder.append(file.getName());
        if (file.isDirectory()) {
            builder.append("/\n");
            File[] children = file.listFiles();
            // An unreadable folder is listed without its content.
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    appendTree(context, builder, child, depth + 1);
                }
            }
        } else {
            builder.append(" (").append(Formatter.formatShortFileSize(context, file.length())).append(")\n");
        }
    }
}
