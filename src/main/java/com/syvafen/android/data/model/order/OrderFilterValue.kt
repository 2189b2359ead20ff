/*
 * Holds one selectable choice within an order filter. Gson builds it, converting iconName through
 * IconNameJsonAdapter, and it is written to a Parcel in a fixed field order that the Parcel
 * constructor mirrors.
 */
package com.syvafen.android.data.model.order

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.IconNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class OrderFilterValue(

    @SerializedName("localized_label")
    val localizedLabel: String,

    @SerializedName("localized_description")
    val localizedDescription: String?,

    @SerializedName("value")
    val value: String?,

    @SerializedName("selected")
    val selected: Boolean,

    @SerializedName("icon_url")
    val iconUrl: String?,

    @SerializedName("icon_name")
    @JsonAdapter(IconNameJsonAdapter::class)
    val iconName: Int?

) : Parcelable {

    /**
     * localizedLabel is read with !!, so a null string in that slot throws. selected has no
     * presence flag because it is non-nullable.
     */
    internal constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(localizedLabel)
        dest.writeString(localizedDescription)
        dest.writeString(value)
        // getSelectedValue uses this flag to pick the first chosen entry of a filter.
        dest.writeInt(if (selected) 1 else 0)
        dest.writeString(iconUrl)
        // iconName uses a presence flag, so null is written as 0 and an icon value of 7 as 1, 7.
        if (iconName == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(iconName)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OrderFilterValue> = object : Parcelable.Creator<OrderFilterValue> {

            override fun createFromParcel(parcel: Parcel): OrderFilterValue {
                return OrderFilterValue(parcel)
            }

            override fun newArray(size: Int): Array<OrderFilterValue?> {
                return arrayOfNulls(size)
            }

        }

    }

}
