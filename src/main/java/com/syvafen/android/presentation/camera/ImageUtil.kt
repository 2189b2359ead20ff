package com.syvafen.android.presentation.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image

fun Image.toBitmap(): Bitmap {
    val buffer = planes[0].buffer
    buffer.rewind()
    val bytes = ByteArray(buffer.capacity())
    // This reads the whole capacity from position 0, so the rewind is needed if the buffer was
    // already read. BitmapFactory decodes compressed data only, so this expects a JPEG image whose
    // bytes all sit in plane 0.
    buffer[bytes]
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

/**
 * [bitmap] turned clockwise by [degrees] (the capture's rotation), as the camera screens show it.
 */
fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
    if (degrees == 0) return bitmap
    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
