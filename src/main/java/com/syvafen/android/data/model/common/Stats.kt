/*
 * Keeps the rating average and count of a car or user and parcels them by hand as a float then an
 * int; createFromParcel reads them back in that same order, so the two methods must change
 * together.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Ratings of a car or a user: the average and the number of ratings (RatingStatsView).
 */
data class Stats(
    @SerializedName("ratings_average") val ratingsAverage: Float,
    @SerializedName("ratings_count") val ratingsCount: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(ratingsAverage)
        parcel.writeInt(ratingsCount)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Stats> = object : Parcelable.Creator<Stats> {
            // Both fields are non-null primitives, so no null handling is needed here.
            override fun createFromParcel(parcel: Parcel) = Stats(parcel.readFloat(), parcel.readInt())

            override fun newArray(size: Int): Array<Stats?> = arrayOfNulls(size)
        }
    }
}
