package com.syvafen.android.data.model.common

import android.net.Uri
import java.io.File

/**
 * A step of a check-in or check-out that holds photos: the files taken on the device, the
 * addresses they were uploaded to and their checksums, in the same order.
 */
interface PhotoUploadable {
    fun photoFiles(): ArrayList<File>?

    fun photoUris(): ArrayList<Uri>?

    fun photoChecksums(): ArrayList<String>?
}

/** Deletes the step's photo files from the device (once the agreement no longer needs them). */
fun deletePhotos(photoUploadable: PhotoUploadable) {
    photoUploadable.photoFiles()?.forEach { file -> file.delete() }
}
