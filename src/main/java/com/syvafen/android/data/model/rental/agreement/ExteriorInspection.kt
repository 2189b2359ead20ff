/*
 * Holds the exterior walk-around photos, an optional intro and a confirmation flag. isValid treats
 * the step as done once there are photos or a confirmation. It has a hand-written Parcelable whose
 * writes and reads follow the constructor order. It exposes its lists through PhotoUploadable even
 * though URI and checksum entries may be null.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * The walk-around photos of the car's outside. Checksums and URLs are null for a photo not yet
 * uploaded (the three lists are parallel).
 */
class ExteriorInspection(
    @SerializedName("intro") val intro: SectionList? = null,
    @SerializedName("is_confirmed") var isConfirmed: Boolean? = null,
    @SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
    @SerializedName("photo_checksums") var photoChecksums: ArrayList<String?>? = null,
    @SerializedName("photo_uris") var photoUris: ArrayList<Uri?>? = null
) : Parcelable, Validable, PhotoUploadable {

    /** Done once photos were taken or the user confirmed the step. */
    override fun isValid(): Boolean = !photoFiles.isNullOrEmpty() || isConfirmed == true

    /**
     * Returns the live list, not a copy.
     */
    override fun photoFiles(): ArrayList<File>? = photoFiles

    /**
     * This cast is not checked at runtime. Entries stay null for photos not yet uploaded, so
     * callers reading by index still meet those nulls.
     */
    @Suppress("UNCHECKED_CAST")
    override fun photoUris(): ArrayList<Uri>? = photoUris as ArrayList<Uri>?

    @Suppress("UNCHECKED_CAST")
    override fun photoChecksums(): ArrayList<String>? = photoChecksums as ArrayList<String>?

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written in constructor order. createFromParcel reads the same five values in this order,
        // so both places must change together.
        parcel.writeValues(intro, isConfirmed, photoFiles, photoChecksums, photoUris)
    }

    /**
     * No file descriptors are written, so there are no special contents.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExteriorInspection> = object : Parcelable.Creator<ExteriorInspection> {
            // The five reads map by position onto intro, isConfirmed, photoFiles, photoChecksums
            // and photoUris.
            override fun createFromParcel(parcel: Parcel) = ExteriorInspection(
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs()
            )

            override fun newArray(size: Int) = arrayOfNulls<ExteriorInspection?>(size)
        }
    }
}
