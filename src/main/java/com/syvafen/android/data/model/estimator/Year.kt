/*
 * Pairs a year string with the text shown for it, read from JSON by Gson and parcelled as year and
 * then displayYear.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Year(
    @SerializedName("year") val year: String,
    @SerializedName("display_year") val displayYear: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(year)
        parcel.writeString(displayYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Year> {
        /**
         * Both reads are positional, so the order here must stay year then displayYear; a null
         * read throws NullPointerException through !!.
         */
        override fun createFromParcel(parcel: Parcel): Year {
            return Year(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Year?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Year> = Creator()
    }
}
