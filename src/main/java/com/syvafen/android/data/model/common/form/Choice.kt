/*
 * Holds one choice of a form field and parcels it by hand, writing its six values in declaration
 * order and reading them back in that order. Adding a field means adding it at the same place in
 * both writeToParcel and createFromParcel.
 */
package com.syvafen.android.data.model.common.form

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One choice of a radio, select or pills field. selected marks the choices checked when the form
 * opens; prefix, when given, labels the choice in a select's closed state.
 */
data class Choice(
    @SerializedName("label") val label: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("selected") val selected: Boolean = false,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("details") val details: String? = null,
    @SerializedName("prefix") val prefix: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        // selected goes as an int, 1 for true and 0 for false; createFromParcel treats any nonzero
        // int as true.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(iconUrl)
        parcel.writeString(details)
        parcel.writeString(prefix)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Choice> = object : Parcelable.Creator<Choice> {
            // Named arguments tie each read to its field, but the reads still have to follow the
            // write order.
            override fun createFromParcel(parcel: Parcel) = Choice(
                label = parcel.readString(),
                value = parcel.readString(),
                selected = parcel.readInt() != 0,
                iconUrl = parcel.readString(),
                details = parcel.readString(),
                prefix = parcel.readString()
            )

            override fun newArray(size: Int): Array<Choice?> = arrayOfNulls(size)
        }
    }
}
