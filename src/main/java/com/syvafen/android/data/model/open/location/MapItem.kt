/*
 * Holds a map's type string and an optional list of markers, each with an optional type, style and
 * coordinates. Gson parses it from the serialized names, and it is passed as a Parcelable. Each
 * Parcel constructor mirrors its writeToParcel: every nullable value is preceded by an int flag, 1
 * when present and 0 when null. MapItem writes each marker inline through Marker.writeToParcel and
 * reads it back with Marker.CREATOR.
 */
package com.syvafen.android.data.model.open.location

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MapItem(
        @SerializedName("type") private val type: String,
        @SerializedName("markers") val markers: List<Marker>?) : Parcelable {

    /**
     * Reading order is the type string, then the list flag, then, when the flag is nonzero, the
     * count followed by that many markers. An empty list is written with flag 1 and count 0, so it
     * comes back as an empty list, not null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            if (parcel.readInt() != 0) {
                val list = mutableListOf<Marker>()
                // Inside apply, this is the marker count just read.
                parcel.readInt().apply {
                    for (i in 0 until this) {
                        list.add(Marker.CREATOR.createFromParcel(parcel))
                    }
                }
                list
            } else {
                null
            })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        if (markers != null) {
            parcel.writeInt(1)
            parcel.writeInt(markers.size)
            markers.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapItem> {

        override fun createFromParcel(parcel: Parcel): MapItem {
            return MapItem(parcel)
        }

        override fun newArray(size: Int): Array<MapItem?> {
            return arrayOfNulls(size)
        }
    }

    data class Marker(
            @SerializedName("type") val type: Type?,
            @SerializedName("style") val style: Style?,
            @SerializedName("latitude") val latitude: Float?,
            @SerializedName("longitude") val longitude: Float?) : Parcelable {

        /**
         * Gson maps the JSON strings "pin" and "user_location" to these constants; the Parcel form
         * stores the constant names instead.
         */
        enum class Type {
            @SerializedName("pin") PIN,
            @SerializedName("user_location") USER_LOCATION
        }

        enum class Style {
            @SerializedName("precise") PRECISE,
            @SerializedName("approximate") APPROXIMATE,
            @SerializedName("area") AREA
        }

        /**
         * Reads four flag-prefixed values in the order type, style, latitude, longitude; a 0 flag
         * skips the value and yields null.
         */
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) Type.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) Style.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null)

        /**
         * For example, a marker with only latitude 1.5 writes 0, 0, 1, 1.5, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (type != null) {
                parcel.writeInt(1)
                parcel.writeString(type.name)
            } else {
                parcel.writeInt(0)
            }
            if (style != null) {
                parcel.writeInt(1)
                parcel.writeString(style.name)
            } else {
                parcel.writeInt(0)
            }
            if (latitude != null) {
                parcel.writeInt(1)
                parcel.writeFloat(latitude)
            } else {
                parcel.writeInt(0)
            }
            if (longitude != null) {
                parcel.writeInt(1)
                parcel.writeFloat(longitude)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Marker> {

            override fun createFromParcel(parcel: Parcel): Marker {
                return Marker(parcel)
            }

            override fun newArray(size: Int): Array<Marker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
