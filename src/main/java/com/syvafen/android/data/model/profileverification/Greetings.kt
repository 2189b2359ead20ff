package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The welcome text of a form wizard's first step: a subtitle and a body. */
data class Greetings(
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("body") val body: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subtitle)
        parcel.writeString(body)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Greetings> = object : Parcelable.Creator<Greetings> {
            override fun createFromParcel(parcel: Parcel) = Greetings(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<Greetings?> = arrayOfNulls(size)
        }
    }
}
