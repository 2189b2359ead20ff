package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A damage or problem the user can pick: the label shown and the value sent to the server.
 * Written to a parcel without its class name (the readers use [CREATOR] directly).
 */
data class DamagesTag(
    @SerializedName("label") val tagLabel: String?,
    @SerializedName("value") val tagValue: String?
) : Parcelable {

    /** The value sent to the server. */
    val value: String?
        get() = tagValue

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tagLabel)
        parcel.writeString(tagValue)
    }

    override fun describeContents() = 0

    override fun toString() = tagLabel.orEmpty()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DamagesTag> = object : Parcelable.Creator<DamagesTag> {
            override fun createFromParcel(parcel: Parcel) = DamagesTag(parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<DamagesTag?>(size)
        }
    }
}
