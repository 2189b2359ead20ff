/*
 * Holds the cleanliness answers of the interior inspection. Gson fills it from the server's
 * snake_case fields, the screens then write the rating, tags, photos and confirmation into its
 * mutable fields, and Parcelize carries it between screens. isValid decides whether the step can
 * be left. The PhotoUploadable accessors hand the photo lists to the upload code.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * The cleanliness part of the interior inspection: the rating the user gives (0 to 5), the tags
 * offered and chosen (a tag is needed for the ratings in [cleanlinessRatingsRequiringTags]) and
 * the photos.
 */
@Parcelize
class CleanlinessInspection(
    @SerializedName("cleanliness_tags") val cleanliness_tags: ArrayList<CleanlinessTag>? = null,
    @SerializedName("ratings_requiring_cleanliness_tags") val ratings_requiring_cleanliness_tags: ArrayList<Int>? = null,
    @JvmField @SerializedName("cleanliness_rating") var cleanlinessRating: Int? = null,
    @JvmField @SerializedName("cleanliness_selected_tags") var cleanlinessSelectedTags: Set<CleanlinessTag>? = null,
    @JvmField @SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
    @JvmField @SerializedName("photo_uris") var photoUris: ArrayList<Uri>? = null,
    @JvmField @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>? = null,
    @JvmField @SerializedName("confirmed") var confirmed: Boolean? = null
) : Parcelable, Validable, PhotoUploadable {

    /**
     * These camel-case getters only read the snake_case constructor properties. They have no
     * backing field, so nothing extra is parcelled.
     */
    @IgnoredOnParcel
    val cleanlinessTags: List<CleanlinessTag>?
        get() = cleanliness_tags

    @IgnoredOnParcel
    val cleanlinessRatingsRequiringTags: List<Int>?
        get() = ratings_requiring_cleanliness_tags

    /**
     * JvmField vars get no generated setters, so these give callers setter methods. Each one
     * replaces the reference and does not copy the list.
     */
    fun setConfirmed(confirmed: Boolean?) {
        this.confirmed = confirmed
    }

    fun setPhotoFiles(photoFiles: ArrayList<File>?) {
        this.photoFiles = photoFiles
    }

    fun setPhotoUris(photoUris: ArrayList<Uri>?) {
        this.photoUris = photoUris
    }

    fun setPhotoChecksums(photoChecksums: ArrayList<String>?) {
        this.photoChecksums = photoChecksums
    }

    /**
     * Counts taken files only; URIs and checksums are not looked at.
     */
    fun hasAtLeastOnePhoto(): Boolean = !photoFiles.isNullOrEmpty()

    /**
     * Rated, and when the rating is one that asks for tags, with at least one tag chosen.
     */
    override fun isValid(): Boolean {
        // Fails when there is no rating or the rating is negative.
        val rating = cleanlinessRating ?: return false
        if (rating < 0) return false
        // For example, with ratings requiring tags [1, 2], rating 2 with no tags chosen is
        // invalid, while rating 4 is valid with none. A null list means no rating needs tags.
        val needsTags = cleanlinessRatingsRequiringTags?.contains(rating) == true
        return !needsTags || !cleanlinessSelectedTags.isNullOrEmpty()
    }

    /**
     * These return the live lists, so changes made through them show up here.
     */
    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    override fun photoChecksums(): ArrayList<String>? = photoChecksums
}
