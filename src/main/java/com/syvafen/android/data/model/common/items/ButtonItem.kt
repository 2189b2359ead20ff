/*
 * Models a button with a title, an optional enabled state, an optional Alert and a url, decoded by
 * Gson names and moved through a Parcel. Serialization writes type, identifier and title, then the
 * flagged enabled and alert values, and url last. The Parcel constructor reads in the same
 * sequence.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName

open class ButtonItem(@SerializedName(value = "type") override val type: GenericItem.Type,
                       @SerializedName(value = "identifier") override val identifier: String?,
                       @SerializedName(value = "title") val title: String?,
                       @SerializedName(value = "enabled") val enabled: Boolean?,
                       @SerializedName(value = "alert") val alert: Alert?,
                       @SerializedName(value = "url") val url: String?): Parcelable, GenericItem {
    /**
     * enabled is rebuilt from two ints: a presence flag, then a value where any nonzero means
     * true. A lone 0 flag gives null.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) Alert.CREATOR.createFromParcel(parcel) else null,
        parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        // A nullable Boolean needs two ints so that null differs from false. false writes 1 then
        // 0, true writes 1 then 1, and null writes only 0.
        if (enabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enabled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // When present, the Alert data sits between the enabled ints and url, so the reader must
        // consume it before reading url.
        if (alert != null) {
            parcel.writeInt(1)
            alert.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ButtonItem> {
        override fun createFromParcel(parcel: Parcel): ButtonItem {
            return ButtonItem(parcel)
        }

        override fun newArray(size: Int): Array<ButtonItem?> {
            return arrayOfNulls(size)
        }
    }
}
