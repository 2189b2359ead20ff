/*
 * Describes a map component with optional markers and an optional error, mapped from JSON and
 * flattened into a Parcel. writeToParcel writes the base fields first. It then writes a presence
 * flag, a marker count and each Marker through Marker.writeToParcel, followed by a flag and the
 * RestError. Creator.createFromParcel reads the same sequence back. LocationInfoItem and
 * MapBigInfoCard embed a MapItem by calling these methods directly, so changing the order here
 * also changes their parcel layout.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A [MapItem] represents a map with markers
 * @param markers A list of locations that should be marked on the map
 * @param carTitle Title to display for the car
 */
data class MapItem(
    @SerializedName("type")
    override val type: ComponentItem.Type = ComponentItem.Type.MAP,
    @SerializedName("states")
    override val states: List<String>? = null,
    @SerializedName("identifier")
    override val identifier: String? = null,
    @SerializedName("car_title")
    val carTitle: String?,
    @SerializedName("markers")
    val markers: List<Marker>?,
    @SerializedName("error")
    val error: RestError? = null,
) : ComponentItem, Parcelable {
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) = with(dest) {
        writeString(type.name)
        writeStringList(states)
        writeString(identifier)
        writeString(carTitle)
        // Null and empty lists stay distinct: null writes just 0, while an empty list writes 1 and
        // then a count of 0. Two markers write 1, 2 and then both markers.
        if (markers == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(markers.size)
            markers.forEach { it.writeToParcel(dest, flags) }
        }
        if (error == null) {
            writeInt(0)
        } else {
            writeInt(1)
            error.writeToParcel(dest, flags)
        }
    }

    override fun describeContents() = 0

    /**
     * This is a named class rather than an anonymous object, and it is exposed through the CREATOR
     * field at the end of MapItem.
     */
    class Creator : Parcelable.Creator<MapItem> {
        override fun createFromParcel(parcel: Parcel) =
            with(parcel) {
                MapItem(
                    type = ComponentItem.Type.valueOf(readString()!!),
                    states = parcel.createStringArrayList(),
                    identifier = readString(),
                    carTitle = readString(),
                    markers =
                        if (readInt() == 0) {
                            null
                        } else {
                            // The count read here sizes the list, and each Marker consumes its own
                            // bytes in turn, so markers come back in the order they were written.
                            List(readInt()) { Marker.CREATOR.createFromParcel(this) }
                        },
                    error =
                        if (readInt() == 0) {
                            null
                        } else {
                            RestError.CREATOR.createFromParcel(this)
                        },
                )
            }

        override fun newArray(size: Int): Array<MapItem?> = arrayOfNulls(size)
    }

    /** A [Marker] represents a location on the map.
     * @param type The type of marker this is.
     * @param style The style of pin to use for this marker.
     * @param latitude The latitude for this marker. Ranges -90 to 90
     * @param longitude The longitude for this marker. Ranges -180 to 180
     * */
    data class Marker(
        @SerializedName("type")
        val type: Type?,
        @SerializedName("style")
        val style: Style?,
        @SerializedName("latitude")
        val latitude: Float?,
        @SerializedName("longitude")
        val longitude: Float?,
    ) : Parcelable {
        /**
         * Every field is optional, so each one is preceded by its own 0/1 flag. For type PIN, no
         * style, latitude 1.5 and no longitude, the parcel holds 1, "PIN", 0, 1, 1.5f, 0.
         */
        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) = with(dest) {
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The enum's Kotlin name, such as "USER_LOCATION", is written instead of its JSON
                // value "user_location", and valueOf in the reader expects that same name.
                writeString(type.name)
            }
            if (style == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(style.name)
            }
            if (latitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(latitude)
            }
            if (longitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(longitude)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<Marker> {
                    override fun createFromParcel(parcel: Parcel) =
                        with(parcel) {
                            Marker(
                                type = if (readInt() == 0) null else Type.valueOf(readString()!!),
                                style = if (readInt() == 0) null else Style.valueOf(readString()!!),
                                latitude = if (readInt() == 0) null else readFloat(),
                                longitude = if (readInt() == 0) null else readFloat(),
                            )
                        }

                    override fun newArray(size: Int): Array<Marker?> = arrayOfNulls(size)
                }
        }

        /** The style of pin to use for this marker. */
        enum class Style {
            /**
             * These serialized names are the strings accepted from JSON. They affect only Gson,
             * not the Parcel format, which uses the constant names.
             */
            @SerializedName("precise")
            PRECISE,

            @SerializedName("approximate")
            APPROXIMATE,

            @SerializedName("approximate_meet_owner")
            APPROXIMATE_MEET_OWNER,

            @SerializedName("approximate_connect")
            APPROXIMATE_CONNECT,

            @SerializedName("area")
            AREA,
        }

        enum class Type {
            @SerializedName("pin")
            PIN,

            @SerializedName("user_location")
            USER_LOCATION,
        }
    }

    companion object {
        @JvmField
        val CREATOR = MapItem.Creator()
    }
}
