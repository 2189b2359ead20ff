/*
 * Writes an SVG signature string into a file, replacing its contents.
 */
package com.syvafen.android.utils

import java.io.File
import java.io.FileOutputStream

class SignatureSvgFileWriter {
    fun write(signatureSvg: String, file: File) {
        FileOutputStream(file).use {
            // Kotlin encodes the string as UTF-8 here.
            it.write(signatureSvg.toByteArray())
        }
    }
}
