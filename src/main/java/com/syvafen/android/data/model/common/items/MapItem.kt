/*
 * Holds a map entry for a generic item list, with an optional car title, a list of markers and an
 * optional error, whose JSON keys come from @SerializedName. The entry can be copied through an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must touch the fields in the same
 * order: type, identifier, car title, markers, error. Each nested Marker writes its own fields,
 * and the outer CREATOR reads them back by calling Marker.CREATOR directly, so the two sides must
 * keep the same marker layout. A nullable value that Parcel cannot mark as null by itself is
 * preceded by an int flag, 1 for present and 0 for null.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.RestError
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor field, including the markers
 * list.
 */
data class MapItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("car_title")
    val carTitle: String?,
    @SerializedName("markers")
    val markers: List<Marker>?,
    @SerializedName("error")
    val error: RestError?
) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(carTitle)
        // Writes a presence flag, then the count, then each marker record. For two markers the
        // stream gets 1, 2 and two marker records, while a null list writes a single 0.
        markers?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        // writeParcelable stores the class name with the value, so either null or a RestError can
        // be read back with readParcelable.
        parcel.writeParcelable(error, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapItem> {
            override fun createFromParcel(parcel: Parcel): MapItem {
                return MapItem(
                    type = GenericItem.Type.valueOf(parcel.readString()!!),
                    identifier =  parcel.readString(),
                    carTitle = parcel.readString(),
                    markers = if (parcel.readInt()!=0) {
                                // This count was written right after the presence flag. The loop
                                // reads exactly that many marker records, which leaves the read
                                // position on the error field.
                                val n = parcel.readInt()
                                val list = ArrayList<Marker>(n)
                                var value=n
                                while (value!=0) {
                                    list.add(Marker.CREATOR.createFromParcel(parcel))
                                    value--
                                }
                                list
                            }
                            else
                                null,
                    error = parcel.readParcelable(MapItem::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<MapItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Marker(
        @SerializedName("type")
        val type: Type?,
        @SerializedName("style")
        val style: MapItem.Marker.Style?,
        @SerializedName("latitude")
        val latitude: Float?,
        @SerializedName("longitude")
        val longitude: Float?
    ) : Parcelable {
        enum class Type {
            @SerializedName("pin")
            PIN,
            @SerializedName("user_location")
            USER_LOCATION;
        }

        enum class Style {
            @SerializedName("precise")
            PRECISE,
            @SerializedName("approximate")
            APPROXIMATE,
            @SerializedName("area")
            AREA
        }
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Each of the four nullable fields is written as a flag int, followed by its value
            // only when the flag is 1. A marker with only latitude set writes 0, 0, 1, the
            // latitude, 0.
            type?.let {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            } ?: parcel.writeInt(0)
            style?.let {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            } ?: parcel.writeInt(0)
            latitude?.let {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            } ?: parcel.writeInt(0)
            longitude?.let {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            } ?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Marker> {
                override fun createFromParcel(parcel: Parcel): Marker {
                    return Marker(
                        type = if (parcel.readInt()!=0)
                                    Type.valueOf(parcel.readString()!!)
                                else
                                    null,
                        style = if (parcel.readInt()!=0)
                                    Style.valueOf(parcel.readString()!!)
                                else
                                    null,
                        latitude = if (parcel.readInt()!=0)
                                        parcel.readFloat()
                                    else
                                        null,
                        longitude = if (parcel.readInt()!=0)
                                        parcel.readFloat()
                                    else
                                        null
                    )
                }

                override fun newArray(size: Int): Array<Marker?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
