/*
 * Holds a header item's title, subtitle, image name, type and identifier. Gson fills it from the
 * serialized names, and it is passed between Android components as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.model.common.items.GenericItem
import com.google.gson.annotations.SerializedName

class BigHeaderItem(
        @SerializedName("title") val title: String?,
        @SerializedName("subtitle") val subtitle: String?,
        @SerializedName("image_name") val imageName: String?,
        @SerializedName("type") override val type: GenericItem.Type?,
        @SerializedName("identifier") override val identifier: String?) : Parcelable, GenericItem {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
                    .let { if (it != 0) GenericItem.Type.valueOf(parcel.readString()!!) else null },
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(imageName)
        // The 1/0 flag lets a null type survive the round trip, since a name is written only when
        // the type is non-null.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        }
        else {
            parcel.writeInt(0)
        }

        parcel.writeString(identifier)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BigHeaderItem> {
        override fun createFromParcel(parcel: Parcel): BigHeaderItem {
            return BigHeaderItem(parcel)
        }

        override fun newArray(size: Int): Array<BigHeaderItem?> {
            return arrayOfNulls(size)
        }
    }
}
