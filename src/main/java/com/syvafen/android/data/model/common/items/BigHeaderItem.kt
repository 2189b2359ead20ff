/*
 * Holds a large header's title, subtitle, image name and animation name, with an optional type,
 * for Gson decoding and Parcel transfer. Unlike the other items here, type is nullable and is
 * written after the four strings rather than first, so this class's parcel layout is its own.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BigHeaderItem(@SerializedName(value = "title") val title: String?,
                     @SerializedName(value = "subtitle") val subtitle: String?,
                     @SerializedName(value = "image_name") val imageName: String?,
                     @SerializedName(value = "animation_name") val animationName: String?,
                     @SerializedName(value = "type") override val type: GenericItem.Type?,
                     @SerializedName(value = "identifier") override val identifier: String?): Parcelable, GenericItem {
    /**
     * Every string may be null. type is read only after a nonzero flag, so a header with no type
     * comes back as null instead of failing in valueOf.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) GenericItem.Type.valueOf(parcel.readString()!!) else null,
        parcel.readString()) 

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(imageName)
        parcel.writeString(animationName)
        // The 1/0 flag comes before type.name because the reader must know whether to call
        // valueOf. A null type writes only 0, and identifier follows directly.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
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
