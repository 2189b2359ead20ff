/*
 * Models a large info card that shows a map with an optional address, copy item and copied text,
 * read from JSON and passed around as a Parcelable. The writer and CREATOR use one fixed field
 * sequence. The map is always present and written inline, the address carries a 0/1 presence flag,
 * and the copy item goes through the generic writeParcelable path.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MapBigInfoCard(
    override val identifier: String? = null,
    override val title: String,
    override val text: String?,
    override val type: BigInfoCardItem.Type = BigInfoCardItem.Type.BIG_INFO_CARD_MAP,
    @SerializedName("page_title")
    override val pageTitle: String? = null,
    @SerializedName("map")
    val mapItem: MapItem,
    @SerializedName("address")
    val address: AddressItem? = null,
    @SerializedName("copy")
    val copy: BasicItem? = null,
    @SerializedName("copied_text")
    val copiedText: String? = null,
) : BigInfoCardItem, Parcelable {
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) = with(dest) {
        writeString(identifier)
        writeString(title)
        writeString(text)
        writeString(type.name)
        writeString(pageTitle)
        // No presence flag is needed because mapItem is non-null, and createFromParcel calls
        // MapItem.CREATOR straight away to match.
        mapItem.writeToParcel(dest, flags)
        if (address == null) {
            writeInt(0)
        } else {
            writeInt(1)
            address.writeToParcel(dest, flags)
        }
        // writeParcelable records the class name before the contents and accepts null, so copy
        // needs no manual flag. readParcelable below resolves that class with this class's loader.
        writeParcelable(copy, flags)
        writeString(copiedText)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<MapBigInfoCard> {
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        MapBigInfoCard(
                            identifier = readString(),
                            title = readString()!!,
                            text = readString(),
                            type = BigInfoCardItem.Type.valueOf(parcel.readString()!!),
                            pageTitle = readString(),
                            mapItem = MapItem.CREATOR.createFromParcel(this),
                            address = if (readInt() == 0) null else AddressItem.CREATOR.createFromParcel(this),
                            copy = readParcelable(MapBigInfoCard::class.java.classLoader),
                            copiedText = readString(),
                        )
                    }

                override fun newArray(size: Int): Array<MapBigInfoCard?> = arrayOfNulls(size)
            }
    }
}
