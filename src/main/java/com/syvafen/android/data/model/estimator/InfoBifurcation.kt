/*
 * Carries five text values from the JSON response, keyed for Gson by SerializedName, and moves
 * them through a Parcel. writeToParcel and Creator.createFromParcel handle the same five strings
 * in the same order.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InfoBifurcation(
        @SerializedName("open") val open: String,
        @SerializedName("standard") val standard: String,
        @SerializedName("monthly_subscription_fee") val monthlySubscriptionFee: String,
        @SerializedName("open_message") val openMessage: String,
        @SerializedName("standard_message") val standardMessage: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(open)
        parcel.writeString(standard)
        parcel.writeString(monthlySubscriptionFee)
        parcel.writeString(openMessage)
        parcel.writeString(standardMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<InfoBifurcation> {
        /**
         * The strings are read by position, so swapping two writes would silently swap fields.
         * Each !! throws NullPointerException if the Parcel holds a null string at that slot.
         */
        override fun createFromParcel(parcel: Parcel): InfoBifurcation {
            return InfoBifurcation(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        /**
         * Returns a typed array whose slots all start as null.
         */
        override fun newArray(size: Int): Array<InfoBifurcation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfoBifurcation> = Creator()
    }
}
