package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The welcome text of a form wizard's first step: a subtitle and a body, and the header title and
 * the action button the greetings step shows.
 */
data class Greetings(
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("action") val action: com.raltatia.cobalt.model.Action? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subtitle)
        parcel.writeString(body)
        parcel.writeString(title)
        parcel.writeParcelable(action, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Greetings> = object : Parcelable.Creator<Greetings> {
            override fun createFromParcel(parcel: Parcel) = Greetings(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(com.raltatia.cobalt.model.Action::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<Greetings?> = arrayOfNulls(size)
        }
    }
}
