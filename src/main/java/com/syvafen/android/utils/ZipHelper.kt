package com.syvafen.android.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Builds a zip archive from files and directories, skipping any file whose name contains ".zip".
 */
object ZipHelper {

    fun zipAll(files: Collection<File>, zipFile: File) {
        // use closes the stream, and so finishes the archive, even when zipping throws.
        val zip = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
        zip.use {
            zipFiles(it, files, "")
        }
    }

    @Throws(FileNotFoundException::class)
    private fun zipFiles(zipOut: ZipOutputStream, sourceFiles: Collection<File>, parentDirPath: String) {
        // Each call, including each directory level, gets its own 2048-byte copy buffer.
        val data = ByteArray(2048)

        for (aFile in sourceFiles) {
            if (aFile.isDirectory) {
                // if the File object is a directory, call this
                // function again to add its content recursively
                val entry = ZipEntry(aFile.name + File.separator)
                entry.time = aFile.lastModified()
                entry.size = aFile.length()
                zipOut.putNextEntry(entry)
                // listFiles returns null when the directory cannot be read, and then its contents
                // are skipped.
                aFile.listFiles()?.toList()?.let { zipFiles(zipOut, it, aFile.name) }
                continue
            }
            // Matches ".zip" anywhere in the name, so "a.zip.txt" is skipped too.
            if (!aFile.name.contains(".zip")) {
                FileInputStream(aFile).use { fis ->
                    BufferedInputStream(fis).use { origin ->
                        // adding a ZipEntry for each File we add
                        // so the right directory tree is created
                        val path = parentDirPath + File.separator + aFile.name
                        val entry = ZipEntry(path)
                        entry.time = aFile.lastModified()
                        entry.size = aFile.length()
                        zipOut.putNextEntry(entry)
                        // read returns -1 at end of stream, so the loop copies up to 2048 bytes
                        // per pass.
                        var count = origin.read(data)
                        while (count != -1) {
                            zipOut.write(data, 0, count)
                            count = origin.read(data)
                        }
                    }
                }
            } else {
                zipOut.closeEntry()
            }
        }
    }
}
