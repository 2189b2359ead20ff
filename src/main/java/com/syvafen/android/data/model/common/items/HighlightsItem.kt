/*
 * Holds a non-null list of ChipItem highlights, mapped from JSON through Gson names. It is
 * parcelled as type name, identifier, count, then each chip. No presence flag is written because
 * the list cannot be null.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class HighlightsItem(
        @SerializedName("type") override val type: GenericItem.Type,
        @SerializedName("identifier") override val identifier: String?,
        @SerializedName("highlights") val highlights: List<ChipItem>) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        // The count comes first so the reader knows how many chips follow; an empty list writes 0
        // and reads back as an empty list.
        parcel.writeInt(highlights.size)
        for (item in highlights) {
            parcel.writeParcelable(item, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HighlightsItem> = object : Parcelable.Creator<HighlightsItem> {
            override fun createFromParcel(parcel: Parcel): HighlightsItem {
                val type = GenericItem.Type.valueOf(parcel.readString()!!)
                val identifier = parcel.readString()
                val nbHighlights = parcel.readInt()
                val highlights = ArrayList<ChipItem>(nbHighlights)
                for (i in 0..nbHighlights - 1) {
                    // The class loader resolves each chip from the class name that writeParcelable
                    // stored.
                    highlights.add(parcel.readParcelable(HighlightsItem::class.java.classLoader)!!)
                }
                return HighlightsItem(type, identifier, highlights)
            }

            override fun newArray(size: Int): Array<HighlightsItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
