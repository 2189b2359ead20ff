/*
 * Carries four text values that Gson fills from a cancellation reply, all kept private, and lets
 * the object cross Android Parcels. writeToParcel puts the four strings out in a fixed order and
 * CREATOR reads them back in that same order, so the two must change together.
 */
package com.syvafen.android.data.model.rental.cancellation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PostCancellationResponse(
    @SerializedName("fees_amount") private val feesAmount: String,
    @SerializedName("current_cancellation_rate") private val currentCancellationRate: String,
    @SerializedName("cancellation_rate_threshold") private val cancellationRateThreshold: String,
    @SerializedName("rental_starting_limit_in_hours") private val rentalStartingLimitInHours: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PostCancellationResponse> {
        override fun createFromParcel(parcel: Parcel): PostCancellationResponse {
            // Reads in the same order writeToParcel wrote; each !! throws if a null string comes
            // back.
            return PostCancellationResponse(
                feesAmount = parcel.readString()!!,
                currentCancellationRate = parcel.readString()!!,
                cancellationRateThreshold = parcel.readString()!!,
                rentalStartingLimitInHours = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PostCancellationResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are stored, so no content flags are set.
        return 0
    }

    // WARNING: if you change the method below, be sure to change the CREATOR accordingly
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(feesAmount)
        out.writeString(currentCancellationRate)
        out.writeString(cancellationRateThreshold)
        out.writeString(rentalStartingLimitInHours)
    }

}
