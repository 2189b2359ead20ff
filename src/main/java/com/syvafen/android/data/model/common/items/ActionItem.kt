/*
 * Holds one action entry with a title and url, read from JSON through the Gson field names and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share one field order: type name, identifier, title, url.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ActionItem(
    @SerializedName(value = "type") override val type: GenericItem.Type,
    @SerializedName(value = "identifier") override val identifier: String?,
    @SerializedName(value = "title") val title: String,
    @SerializedName(value = "url") val url: String
): Parcelable, GenericItem {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null title or url throws
     * here, and so does a type name that matches no GenericItem.Type constant.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionItem> {
        override fun createFromParcel(parcel: Parcel): ActionItem {
            return ActionItem(parcel)
        }

        override fun newArray(size: Int): Array<ActionItem?> {
            return arrayOfNulls(size)
        }
    }

}
