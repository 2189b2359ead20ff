/*
 * Groups a list of info cards under one component. It parcels them as a count followed by each
 * card's own record, written and read directly through InfoCardItem's writeToParcel and CREATOR.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InfoCardItems(

    @SerializedName(value = "type")
    override val type: ComponentItem.Type,

    @SerializedName(value = "identifier")
    override val identifier: String?,

    @SerializedName(value = "states")
    override val states: List<String>?,

    @SerializedName(value = "info_cards")
    val items: List<InfoCardItem>,
) : Parcelable, ComponentItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(identifier)
        dest.writeStringList(states)
        // The count tells the reader how many card records follow. With two cards the parcel holds
        // 2 and then two full InfoCardItem records, and with no cards it holds just 0.
        dest.writeInt(items.size)
        items.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoCardItems> {
            override fun createFromParcel(parcel: Parcel) = InfoCardItems(
                type = ComponentItem.Type.valueOf(parcel.readString()!!),
                identifier = parcel.readString(),
                states = parcel.createStringArrayList(),
                items = parcel.readInt().let { count ->
                    ArrayList<InfoCardItem>(count).apply {
                        for (i in 0 until count) {
                            // No class name is written per item, so InfoCardItem.CREATOR is called
                            // directly and every element must be an InfoCardItem.
                            add(InfoCardItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
            )

            override fun newArray(size: Int) = arrayOfNulls<InfoCardItems>(size)
        }
    }
}
