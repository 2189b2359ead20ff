package com.syvafen.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: checksums of pictures, the extension of a path, deleting a folder, writing text.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The SHA-1 of the file's content in lower-case hex, or null when the file can't be read.
     */
    public static String sha1(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream input = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The extension of the file name in the path, with its dot ("photo.jpg" gives ".jpg"), as an
     * upload key takes it, or an empty text when it has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot) : "";
    }

    /**
     * Deletes the folder and everything in it. A folder that does not exist is fine.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (directory == null || !directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Unable to delete " + child);
                }
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete " + directory);
        }
    }

    /**
     * Writes the text to the file, replacing it, creating its folder if needed.
     */
    public static void writeStringToFile(File file, String text, Charset charset) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create " + parent);
        }
        try (OutputStream output = new FileOutputStream(file, false)) {
            output.write(text.getBytes(charset));
        }
    }
}
