/*
 * Groups the CDW options under an optional title and an optional learn-more block. Each CdwItem is
 * parcelled inline through its own writeToParcel rather than through writeParcelable.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CdwSection(
    @SerializedName("items")
    val items: ArrayList<CdwItem>,
    @SerializedName("title")
    val title: String?,
    @SerializedName("learn_more")
    val learnMore: LearnMore?
) : Parcelable {
    // Reads the item count, then each item, then a presence flag followed by the optional learn-more block
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<CdwItem>(size).apply { repeat(size) { add(CdwItem.CREATOR.createFromParcel(parcel)) } }
        },
        parcel.readString(),
        if (parcel.readInt() == 0) null else LearnMore.CREATOR.createFromParcel(parcel)
    )

    /**
     * Writes the item count first so the constructor knows how many items to read. For example,
     * two items and no learnMore give 2, then both items' fields, then the title, then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(title)
        // LearnMore is written inline without a null marker, so this 0 or 1 flag tells the reader
        // whether to read it.
        if (learnMore == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            learnMore.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CdwSection> {
        override fun createFromParcel(parcel: Parcel): CdwSection {
            return CdwSection(parcel)
        }

        override fun newArray(size: Int): Array<CdwSection?> {
            return arrayOfNulls(size)
        }
    }
}
