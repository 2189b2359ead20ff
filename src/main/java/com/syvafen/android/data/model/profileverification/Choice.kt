/*
 * Holds one labelled option that Gson parses from JSON, and moves it through Android Parcels.
 * writeToParcel and createFromParcel must keep the same order: label, then value.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Choice(
    @SerializedName("label") val label: String,
    @SerializedName("value") val value: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<Choice> {
        override fun createFromParcel(parcel: Parcel): Choice {
            // Throws a NullPointerException if either string was written as null.
            return Choice(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Choice?> {
            return arrayOfNulls(size)
        }

    }
}
