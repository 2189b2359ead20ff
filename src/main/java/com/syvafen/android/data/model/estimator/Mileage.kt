/*
 * Pairs an integer key with its display string, read from JSON by Gson and passed between
 * components as a Parcel holding the int and then the string.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Mileage(
    @SerializedName("key") val key: Int,
    @SerializedName("value") val value: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Mileage> {
        /**
         * Reads the int and then the string to match writeToParcel; a null string makes !! throw
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Mileage {
            return Mileage(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Mileage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Mileage> = Creator()
    }
}
