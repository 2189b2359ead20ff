package com.syvafen.android.data.model.rental.agreement

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A cleanliness problem the user can pick; [ratingsRequiringPicture] are the ratings for which
 * choosing it asks for a photo.
 */
@Parcelize
data class CleanlinessTag(
    @SerializedName("label") val label: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("ratings_requiring_picture") val ratingsRequiringPicture: List<Int>? = null
) : Parcelable {
    override fun toString() = label.orEmpty()
}
