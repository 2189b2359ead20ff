/*
 * Holds a titled item with detail text and an optional Alert, mapped from JSON through Gson names.
 * It is parcelled in this order: type name, identifier, title, detail text, alert flag, then the
 * alert body. createFromParcel evaluates its arguments left to right in exactly that order, so a
 * new field must take the same position in both methods.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName

open class DetailItem(
        @SerializedName("type") override val type: GenericItem.Type,
        @SerializedName("identifier") override val identifier: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("detail_text") val detailText: String?,
        @SerializedName("alert") val alert: Alert?) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(detailText)

        //Workaround for boolean Parcel writing
        if (alert != null) {
            // The alert's fields are written inline with no class name, so the reader has to
            // rebuild it through Alert.CREATOR directly.
            parcel.writeInt(1)
            alert.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DetailItem> = object : Parcelable.Creator<DetailItem> {
            override fun createFromParcel(parcel: Parcel): DetailItem {
                return DetailItem(GenericItem.Type.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) Alert.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<DetailItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
