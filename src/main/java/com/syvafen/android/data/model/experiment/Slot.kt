/*
 * Carries one ua string, taken from the JSON key "ua", and parcels it as a single string.
 */
package com.syvafen.android.data.model.experiment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Slot(

    @SerializedName("ua")
    val ua: String

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Slot> {
        override fun createFromParcel(parcel: Parcel): Slot {
            // ua is non-nullable, so a null string read here throws through !!.
            return Slot(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Slot?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ua)
    }
}
