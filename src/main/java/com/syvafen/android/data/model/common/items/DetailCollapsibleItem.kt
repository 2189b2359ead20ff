/*
 * Holds a titled item with detail text and an optional nested list of further items, filled from
 * JSON through Gson field names and carried across Android parcels. writeToParcel writes the type
 * name, identifier, title and detail text, then a list presence flag, the list size and each
 * child. createFromParcel reads these back in the same order, so the two methods must change
 * together.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DetailCollapsibleItem(
    @SerializedName("type") override val type: GenericItem.Type,
    @SerializedName("identifier") override val identifier: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("detail_text") val detailText: String?,
    @SerializedName("items") val items: List<GenericItem>?) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(detailText)

        //Workaround for boolean Parcel writing
        if (items != null) {
            // The 1 or 0 marks whether the list exists, so the reader can tell null from empty: an
            // empty list writes 1 and then a size of 0.
            parcel.writeInt(1)

            parcel.writeInt(items.size)
            for (item in items) {
                // writeParcelable stores each child's class name, so the list may mix different
                // GenericItem classes.
                parcel.writeParcelable(item, flags)
            }
        } else parcel.writeInt(0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DetailCollapsibleItem> = object : Parcelable.Creator<DetailCollapsibleItem> {
            override fun createFromParcel(parcel: Parcel): DetailCollapsibleItem {
                val type = GenericItem.Type.valueOf(parcel.readString()!!)
                val identifier = parcel.readString()
                val title = parcel.readString()
                val detailText = parcel.readString()

                //Workaround for boolean Parcel reading
                val items: ArrayList<GenericItem>?
                if (parcel.readInt() != 0) {
                    val nbItems = parcel.readInt()
                    items = ArrayList(nbItems)
                    // With a count of 0 the range 0..-1 is empty and no child is read.
                    for (i in 0..nbItems - 1) {
                        // The class loader lets readParcelable resolve each stored class name; a
                        // null child fails the !!.
                        items.add(parcel.readParcelable(DetailCollapsibleItem::class.java.classLoader)!!)
                    }
                } else items = null

                return DetailCollapsibleItem(type, identifier, title, detailText, items)
            }

            override fun newArray(size: Int): Array<DetailCollapsibleItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
