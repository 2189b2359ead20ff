/*
 * Holds the front interior damage step as Gson maps it: photo files, URIs and checksums, the
 * overview photo, the tags offered and chosen, and whether damages were declared. The
 * InteriorDamage accessors hand these same fields to shared code. Parcelize generates the parcel
 * code from the constructor properties, and isValid decides whether the step is complete.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * The damages of the front of the car's interior: the same step as [BackDamages], for the front
 * seats, with the same rule of validity.
 */
@Parcelize
class FrontDamages(
    @SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
    @SerializedName("photo_uris") var photoUris: ArrayList<Uri>? = null,
    @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>? = null,
    @SerializedName("overview_photo") var overviewPhoto: DamageOverviewPhoto? = null,
    @SerializedName("damage_tags") private val damages_tags: List<DamagesTag>? = null,
    @SerializedName("interior_inspection_damage_tags") var damageSelectedTags: HashSet<DamagesTag>? = null,
    var hasDeclaredDamages: Boolean? = null
) : Parcelable, Validable, InteriorDamage {

    /**
     * The offered tags are a private read-only property, so only this accessor exposes them.
     */
    override fun tags(): List<DamagesTag>? = damages_tags

    override fun selectedTags(): HashSet<DamagesTag>? = damageSelectedTags

    override fun overviewPhoto(): DamageOverviewPhoto? = overviewPhoto

    override fun photoChecksums(): ArrayList<String>? = photoChecksums

    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    override fun hasDeclaredDamages(): Boolean? = hasDeclaredDamages

    /**
     * Only photoFiles counts, so URIs or checksums without files give false.
     */
    fun hasAtLeastOnePhoto(): Boolean = !photoFiles.isNullOrEmpty()

    /** As [BackDamages.isValid]. */
    override fun isValid(): Boolean {
        val hasOverview = !overviewPhoto?.overviewPhotoFiles.isNullOrEmpty()
        // Only an explicit true asks for tags and photos; with null or false, an overview photo
        // alone makes the step valid.
        return if (hasDeclaredDamages == true) {
            hasOverview && !damageSelectedTags.isNullOrEmpty() && hasAtLeastOnePhoto()
        } else {
            hasOverview
        }
    }
}
