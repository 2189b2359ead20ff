/*
 * Holds a location item with a title, subtitle, optional embedded MapItem, text and car title,
 * mapped from JSON through Gson names and carried across parcels. writeToParcel writes the strings
 * around a 1 or 0 flag for the map item. createFromParcel reads its constructor arguments left to
 * right in that same order. The flag sits between subtitle and text, so reading it out of place
 * would shift every later field.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class LocationInfoItem(
        @SerializedName("type") override val type: GenericItem.Type,
        @SerializedName("identifier") override val identifier: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("subtitle") val subtitle: String?,
        @SerializedName("map_item") val mapItem: MapItem?,
        @SerializedName("text") val text: String?,
        @SerializedName("car_title") val carTitle: String?) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(subtitle)

        //Workaround for boolean Parcel writing
        if (mapItem != null) {
            parcel.writeInt(1)
            // The map item's fields go inline with no class name, so the reader builds it through
            // MapItem.CREATOR directly instead of readParcelable.
            mapItem.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        parcel.writeString(text)
        parcel.writeString(carTitle)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<LocationInfoItem> = object : Parcelable.Creator<LocationInfoItem> {
            override fun createFromParcel(parcel: Parcel): LocationInfoItem {
                return LocationInfoItem(
                         GenericItem.Type.valueOf(parcel.readString()!!),
                         parcel.readString(),
                         parcel.readString(),
                         parcel.readString(),
                         if (parcel.readInt() != 0) MapItem.CREATOR.createFromParcel(parcel) else null,
                         parcel.readString(),
                         parcel.readString())
            }

            override fun newArray(size: Int): Array<LocationInfoItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
