/*
 * Holds the check-out damages answers. The server supplies the offered tags, and the screens fill
 * in the choice, description and photo lists. isValid gates the step on that state. The class
 * writes its own Parcelable, whose write order and read order must stay in step field by field.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * The check-out damages step: whether the driver declares damages, and then which ones (tags), a
 * description and photos.
 */
class Damages(
    @SerializedName("damages_tags") val damagesTags: List<DamagesTag>? = null,
    @SerializedName("damage_selected_tags") var damageSelectedTags: HashSet<DamagesTag>? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("has_declared_damages") var hasDeclaredDamages: Boolean? = null,
    @SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
    @SerializedName("photo_uris") var photoUris: ArrayList<Uri>? = null,
    @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>? = null
) : Parcelable, Validable, PhotoUploadable {

    /**
     * Only taken files count, so a photo without a file does not satisfy validation.
     */
    fun hasAtLeastOnePhoto(): Boolean = !photoFiles.isNullOrEmpty()

    /**
     * Answered "no damages", or damages declared with at least one tag and one photo.
     */
    override fun isValid(): Boolean = when (hasDeclaredDamages) {
        // Answered "no damages": nothing else is required.
        false -> true
        // Declared damages need at least one chosen tag and at least one photo file; the
        // description is optional.
        true -> !damageSelectedTags.isNullOrEmpty() && hasAtLeastOnePhoto()
        // Not yet answered, so the step is invalid.
        null -> false
    }

    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    override fun photoChecksums(): ArrayList<String>? = photoChecksums

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here is the constructor order. Adding or moving a field means changing the
        // reads in createFromParcel at the same position.
        parcel.writeValues(damagesTags, damageSelectedTags, description, hasDeclaredDamages, photoFiles, photoUris, photoChecksums)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Damages> = object : Parcelable.Creator<Damages> {
            // The selected tags are the second value and are read with readHashSet. Every other
            // value is read with readValueAs in the same order it was written.
            override fun createFromParcel(parcel: Parcel) = Damages(
                parcel.readValueAs(), parcel.readHashSet(), parcel.readValueAs(), parcel.readValueAs(),
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs()
            )

            override fun newArray(size: Int) = arrayOfNulls<Damages?>(size)
        }
    }
}
