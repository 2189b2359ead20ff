/*
 * Holds a text item mapped from JSON through Gson names and parcelled as three strings: type name,
 * identifier, text.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class ExpandableItem(
        @SerializedName("type") override val type: GenericItem.Type,
        @SerializedName("identifier") override val identifier: String?,
        @SerializedName("text") val text: String?) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(text)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ExpandableItem> = object : Parcelable.Creator<ExpandableItem> {
            override fun createFromParcel(parcel: Parcel): ExpandableItem {
                // Arguments are evaluated left to right, so the strings are read in the order
                // writeToParcel wrote them. The stored name must still match a GenericItem.Type
                // constant, or valueOf throws.
                return ExpandableItem(GenericItem.Type.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<ExpandableItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
