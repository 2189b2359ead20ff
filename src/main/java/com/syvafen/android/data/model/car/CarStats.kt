package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A car's ratings and how many rentals of it have ended. */
@Parcelize
data class CarStats(
    @JvmField @SerializedName("ratings_average") val ratingsAverage: Float = 0f,
    @JvmField @SerializedName("ratings_count") val ratingsCount: Int = 0,
    @JvmField @SerializedName("ended_rentals_count") val endedRentalsCount: Int = 0
) : Parcelable
