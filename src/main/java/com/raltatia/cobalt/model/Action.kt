package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A call to action: its label and the url it opens.
 */
data class Action(
    @SerializedName("title") val title: String? = null,
    @SerializedName("url") val url: String? = null,
    /** The country this action applies to (profile verification's redirection actions). */
    @SerializedName("country") val country: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(url)
        out.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Action> {
            override fun createFromParcel(parcel: Parcel) = Action(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Action>(size)
        }
    }
}
