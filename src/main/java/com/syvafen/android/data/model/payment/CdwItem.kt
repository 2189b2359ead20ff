/*
 * Describes one CDW option with its default flag, level, texts, display price and an optional info
 * Item. Gson reads it from JSON and it is passed between components as a Parcelable; CdwSection
 * writes and reads a list of these inline.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.syvafen.android.data.model.common.Item

data class CdwItem(
    @SerializedName("is_default")
    val isDefault: Boolean,
    @SerializedName("level")
    val level: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("display_price")
    val displayPrice: String?,
    @SerializedName("info")
    val info: Item? = null
) : Parcelable {
    /**
     * isDefault is stored as an int, so any non-zero value such as 1 gives true and 0 gives false.
     * info is read with Item's class loader, and a null that was written for info reads back as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Item::class.java.classLoader)
    )

    /**
     * Writes the flag first, then level, title, subtitle, text, display price and info, the same order
     * the constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isDefault) { 1 } else { 0 })
        parcel.writeString(level)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(text)
        parcel.writeString(displayPrice)
        parcel.writeParcelable(info, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CdwItem> {
        override fun createFromParcel(parcel: Parcel): CdwItem {
            return CdwItem(parcel)
        }

        override fun newArray(size: Int): Array<CdwItem?> {
            return arrayOfNulls(size)
        }
    }
}
