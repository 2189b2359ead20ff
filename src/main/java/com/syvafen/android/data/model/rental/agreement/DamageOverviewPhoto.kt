package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcelable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * The overview photo of one side of the car's interior: the file taken, and once uploaded its
 * URL and checksum (the three lists are parallel).
 */
@Parcelize
data class DamageOverviewPhoto(
    @SerializedName("overview_photo_checksums") var overviewPhotoChecksums: ArrayList<String>? = null,
    @SerializedName("overview_photo_uris") var overviewPhotoUris: ArrayList<Uri>? = null,
    @SerializedName("overview_photo_files") var overviewPhotoFiles: ArrayList<File>? = null
) : Parcelable, PhotoUploadable {
    override fun photoFiles(): ArrayList<File>? = overviewPhotoFiles

    override fun photoUris(): ArrayList<Uri>? = overviewPhotoUris

    override fun photoChecksums(): ArrayList<String>? = overviewPhotoChecksums
}
