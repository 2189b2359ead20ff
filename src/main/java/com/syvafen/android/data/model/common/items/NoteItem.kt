/*
 * Holds a plain text note entry of the generic item list and copies it across a Parcel as three
 * strings: the type's constant name, the optional identifier and the required text.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class NoteItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("text")
    val text: String
) : Parcelable, GenericItem {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteItem> {
            override fun createFromParcel(parcel: Parcel): NoteItem {
                // Reads the strings back in write order. A null text throws from !!, and an
                // unknown type name throws from valueOf.
                return NoteItem(
                    type = GenericItem.Type.valueOf(parcel.readString()!!),
                    identifier = parcel.readString(),
                    text = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NoteItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
