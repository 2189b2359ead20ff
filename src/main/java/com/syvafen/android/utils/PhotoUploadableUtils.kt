package com.syvafen.android.utils

import com.syvafen.android.data.model.common.PhotoUploadable

/**
 * The state of a photo step of a check-in or check-out: its photos are taken when every file is
 * there, checked when each has a checksum, and uploaded when each has the address it was
 * uploaded to. The three lists go by index, so each must match the photos one for one.
 */
object PhotoUploadableUtils {

    /** True when the step has at least one photo and every photo file is on the device. */
    @JvmStatic
    fun arePhotosValid(photoUploadable: PhotoUploadable?): Boolean {
        val files = photoUploadable?.photoFiles()
        return !files.isNullOrEmpty() && files.all { it != null && it.exists() }
    }

    /** True when every photo of the step has a checksum. */
    @JvmStatic
    fun areChecksumsValid(photoUploadable: PhotoUploadable?): Boolean {
        val files = photoUploadable?.photoFiles()
        val checksums = photoUploadable?.photoChecksums()
        return !files.isNullOrEmpty() && checksums != null && checksums.size == files.size &&
            checksums.all { !it.isNullOrEmpty() }
    }

    /** True when every photo of the step has been uploaded (has its address). */
    @JvmStatic
    fun areUrisValid(photoUploadable: PhotoUploadable?): Boolean {
        val uris = photoUploadable?.photoUris()
        val files = photoUploadable?.photoFiles()
        return !uris.isNullOrEmpty() && uris.all { it != null } && (files == null || uris.size == files.size)
    }

    /** The addresses of the step's uploaded photos, in order; empty when none is uploaded. */
    @JvmStatic
    fun getPhotoUrls(photoUploadable: PhotoUploadable?): List<String> =
        photoUploadable?.photoUris().orEmpty().mapNotNull { it?.toString() }
}
