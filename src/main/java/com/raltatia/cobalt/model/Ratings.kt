package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Review statistics of a car or a user.
 */
@Parcelize
data class Ratings(
    @SerializedName("ratings_average") val ratingsAverage: Float? = null,
    @SerializedName("ratings_count") val ratingsCount: Int = 0,
    @SerializedName("ended_rentals_count") val endedRentalsCount: Int? = null,
) : Parcelable
