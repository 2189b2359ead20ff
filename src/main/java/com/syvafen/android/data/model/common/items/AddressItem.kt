/*
 * Carries an address entry with two titles, optional coordinates, a hint and two icon URLs, mapped
 * from JSON by Gson names and sent through a Parcel. The writer and the Parcel constructor must
 * agree on order: type name, identifier, title, carTitle, latitude, longitude, hint, iconUrl,
 * actionIconUrl.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AddressItem(@SerializedName(value = "type") override val type: GenericItem.Type,
                   @SerializedName(value = "identifier") override val identifier: String?,
                   @SerializedName(value = "title") val title: String,
                   @SerializedName(value = "car_title") val carTitle: String,
                   @SerializedName(value = "latitude") val latitude: Double?,
                   @SerializedName(value = "longitude") val longitude: Double?,
                   @SerializedName(value = "hint") val hint: String?,
                   @SerializedName(value = "icon_url") val iconUrl: String,
                   @SerializedName(value = "action_icon_url") val actionIconUrl: String): Parcelable, GenericItem {
    /**
     * Each coordinate is an int presence flag followed by a double only when the flag is nonzero,
     * so a flag of 0 yields null without consuming a double.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(carTitle)
        // Nullable doubles get a 1/0 flag first because writeDouble has no null form. Latitude
        // 48.1 writes 1 then 48.1, while null writes just 0, which keeps the reader aligned.
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
        // A null hint survives the round trip, but iconUrl and actionIconUrl are forced non-null
        // when read back.
        parcel.writeString(hint)
        parcel.writeString(iconUrl)
        parcel.writeString(actionIconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressItem> {
        override fun createFromParcel(parcel: Parcel): AddressItem {
            return AddressItem(parcel)
        }

        override fun newArray(size: Int): Array<AddressItem?> {
            return arrayOfNulls(size)
        }
    }
}
