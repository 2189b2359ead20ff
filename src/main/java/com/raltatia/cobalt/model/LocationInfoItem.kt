/*
 * Holds a location-style component, read from JSON through the @SerializedName keys, that can be
 * passed between Android components as a Parcelable. A Parcel has no field names, so writeToParcel
 * and CREATOR.createFromParcel must visit the fields in exactly the same order. The nested MapItem
 * is handled by its own writeToParcel and MapItem.CREATOR, which keeps its layout in one place.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class LocationInfoItem(
    @SerializedName("type")
    override val type: ComponentItem.Type,
    @SerializedName("states")
    override val states: List<String>?,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("map_item")
    val mapItem: MapItem?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("car_title")
    val carTitle: String?,
) : ComponentItem, Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            writeString(type.name)
            writeStringList(states)
            writeString(identifier)
            writeString(title)
            writeString(subtitle)
            // A 0/1 int tells the reader whether MapItem data follows. With a null map, only 0
            // sits between subtitle and text, and the reader skips MapItem.CREATOR.
            if (mapItem == null) {
                writeInt(0)
            } else {
                writeInt(1)
                mapItem.writeToParcel(dest, flags)
            }
            writeString(text)
            writeString(carTitle)
        }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<LocationInfoItem> {
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        // Reading fails with a null-pointer error if the type string is null. It
                        // fails with IllegalArgumentException if the string names no
                        // ComponentItem.Type constant.
                        LocationInfoItem(
                            type = ComponentItem.Type.valueOf(readString()!!),
                            states = parcel.createStringArrayList(),
                            identifier = readString(),
                            title = readString(),
                            subtitle = readString(),
                            mapItem =
                                when (readInt()) {
                                    0 -> null
                                    else -> MapItem.CREATOR.createFromParcel(this)
                                },
                            text = readString(),
                            carTitle = readString(),
                        )
                    }

                override fun newArray(size: Int): Array<LocationInfoItem?> = arrayOfNulls(size)
            }
    }
}
