/*
 * Holds a chip's title and icon URL, both nullable, for Gson decoding and Parcel transfer, and the
 * Parcel constructor reads the two strings in writeToParcel's order. Unlike the other items here,
 * it does not implement GenericItem, so it carries no type or identifier.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class ChipItem(@SerializedName(value = "title") val title: String?,
                     @SerializedName(value = "icon_url") val iconUrl: String?): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) 

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChipItem> {
        override fun createFromParcel(parcel: Parcel): ChipItem {
            return ChipItem(parcel)
        }

        override fun newArray(size: Int): Array<ChipItem?> {
            return arrayOfNulls(size)
        }
    }
}
