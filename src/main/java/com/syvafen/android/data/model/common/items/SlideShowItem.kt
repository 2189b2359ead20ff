/*
 * Holds an optional list of CarPhotos for the generic item list and copies it across a Parcel as
 * the type name, the identifier and then the list. The list is framed by a presence flag and a
 * count. Each photo goes through writeParcelable, so it is stored with its class name and read
 * back with readParcelable.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.car.CarPhotos
import com.google.gson.annotations.SerializedName

class SlideShowItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("photos")
    val photos: List<CarPhotos>?
) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        // For three photos the stream holds 1, 3 and three parcelable records. A null list is a
        // lone 0, and an empty list is 1 followed by a count of 0.
        photos?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { parcel.writeParcelable(it, flags) }
        } ?:  parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SlideShowItem> {
            override fun createFromParcel(parcel: Parcel): SlideShowItem {
                return SlideShowItem(
                    type = GenericItem.Type.valueOf(parcel.readString()!!),
                    identifier = parcel.readString(),
                    photos = if (parcel.readInt()!=0) {
                                val n = parcel.readInt()
                                val list = ArrayList<CarPhotos>(n)
                                var value=n
                                while (value!=0) {
                                    // The loop runs exactly the written count, and !! throws if a
                                    // photo record reads back as null.
                                    list.add(parcel.readParcelable(SlideShowItem::class.java.classLoader)!!)
                                    value--
                                }
                                list
                            }
                            else
                                null
                )
            }

            override fun newArray(size: Int): Array<SlideShowItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
