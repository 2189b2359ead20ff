/*
 * Holds one info banner component that Gson maps from JSON and that Android passes between
 * components as a Parcelable. Nullable Int and enum fields are written after a 1 or 0 presence
 * flag, and createFromParcel reads that flag to decide whether a value follows. Writer and reader
 * must therefore keep the same field order and the same flag scheme.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable

import com.raltatia.cobalt.IconNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class InfoBannerItem(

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

    @SerializedName(value = "detail_text")
    val detailText: String?,

    @SerializedName(value = "modifier")
    var modifier: Modifier?,
) : Parcelable, ComponentItem {
    /**
     * Gson maps the JSON strings "positive" and "negative" to these constants, while the parcel
     * stores the constant name, such as "POSITIVE".
     */
    enum class Modifier {
        @SerializedName(value = "positive") POSITIVE,
        @SerializedName(value = "negative") NEGATIVE,
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(identifier)
        dest.writeStringList(states)
        dest.writeString(actionUrl)
        // For a null id only 0 is written, and for an id such as 42 the writer puts 1 and then 42.
        // The reader takes one int in the first case and two in the second, which keeps later
        // fields aligned.
        iconResId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(iconUrl)
        // Follows the same flag scheme, writing the enum's name where the id writes an int.
        iconStyle?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(detailText)
        modifier?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoBannerItem> {
            // A flag of 0 skips the value read entirely. A null title or text, or a name that is
            // not an IconStyle or Modifier constant, makes this call throw.
            override fun createFromParcel(parcel: Parcel) = InfoBannerItem(
                type = ComponentItem.Type.valueOf(parcel.readString()!!),
                identifier = parcel.readString(),
                states = parcel.createStringArrayList(),
                actionUrl = parcel.readString(),
                iconResId = if (parcel.readInt() == 0) null else parcel.readInt(),
                iconUrl = parcel.readString(),
                iconStyle = if (parcel.readInt() == 0) null else IconStyle.valueOf(parcel.readString()!!),
                title = parcel.readString()!!,
                text = parcel.readString()!!,
                detailText = parcel.readString(),
                modifier = if (parcel.readInt() == 0) null else Modifier.valueOf(parcel.readString()!!),
            )

            override fun newArray(size: Int) = arrayOfNulls<InfoBannerItem>(size)
        }
    }
}
