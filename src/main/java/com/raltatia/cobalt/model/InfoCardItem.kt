/*
 * Holds one info card component that Gson maps from JSON and that is written to and rebuilt from
 * an Android Parcel. InfoCardItems embeds these records inline in its own parcel. The layout
 * follows constructor order, with 1/0 presence flags before the nullable icon id and icon style,
 * and createFromParcel must read the same sequence.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable

import com.raltatia.cobalt.IconNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class InfoCardItem(

    @SerializedName(value = "type")
    override val type: ComponentItem.Type,

    @SerializedName(value = "identifier")
    override val identifier: String?,

    @SerializedName(value = "states")
    override val states: List<String>?,

    @SerializedName(value = "action_url")
    val actionUrl: String?,

    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName(value = "icon_name")
    var iconResId: Int?,

    @SerializedName(value = "icon_url")
    val iconUrl: String?,

    @SerializedName(value = "icon_style")
    val iconStyle: IconStyle?,

    @SerializedName(value = "title")
    val title: String,

    @SerializedName(value = "text")
    val text: String,

    @SerializedName(value = "badge")
    val badge: String?,
) : Parcelable, ComponentItem {
    override fun describeContents(): Int = 0

    /**
     * InfoCardItems calls this directly for each list element, so any change to this layout also
     * changes how those lists are read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(identifier)
        dest.writeStringList(states)
        dest.writeString(actionUrl)
        iconResId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(iconUrl)
        iconStyle?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(badge)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoCardItem> {
            // Reads follow the same order as writeToParcel. For example, a card with a null
            // iconResId and a set iconStyle reads 0, skips the id, then reads 1 and the style
            // name. A null title or text throws at !!.
            override fun createFromParcel(parcel: Parcel) = InfoCardItem(
                type = ComponentItem.Type.valueOf(parcel.readString()!!),
                identifier = parcel.readString(),
                states = parcel.createStringArrayList(),
                actionUrl = parcel.readString(),
                iconResId = if (parcel.readInt() == 0) null else parcel.readInt(),
                iconUrl = parcel.readString(),
                iconStyle = if (parcel.readInt() == 0) null else IconStyle.valueOf(parcel.readString()!!),
                title = parcel.readString()!!,
                text = parcel.readString()!!,
                badge = parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<InfoCardItem>(size)
        }
    }
}
