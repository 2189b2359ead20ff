/*
 * Models one button component with a title, enabled flag, alert, link, icon and loading flag,
 * built from JSON with Gson and passed as a Parcelable. As a data class, its equals, hashCode and
 * copy come from the constructor properties. writeToParcel and CREATOR share a fixed order in
 * which each nullable non-string field is preceded by a 0/1 presence flag. A new field must
 * therefore go at the same place in both.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.raltatia.cobalt.IconNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ButtonItem(
    @SerializedName("type")
    override val type: ComponentItem.Type = ComponentItem.Type.BUTTON_PRIMARY,
    @SerializedName("states")
    override val states: List<String>? = null,
    @SerializedName("identifier")
    override val identifier: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("enabled")
    var enabled: Boolean? = true,
    @SerializedName("alert")
    val alert: Alert? = null,
    @SerializedName("url")
    val url: String? = null,
    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName("icon_name")
    val iconResId: Int? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    /** Set by the app while the button's action runs; the button is disabled meanwhile. */
    @Transient
    val isLoading: Boolean = false
) : ComponentItem, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeStringList(states)
        out.writeString(identifier)
        out.writeString(title)
        // A present enabled takes two ints, the flag 1 then 1 or 0 for the value, while a null
        // takes only the flag 0; for example false is written as 1, 0.
        if (enabled == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (enabled!!) 1 else 0)
        }
        if (alert == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The alert's fields are written inline, so after seeing the flag the reader calls
            // Alert.CREATOR directly.
            alert?.writeToParcel(out, flags)
        }
        out.writeString(url)
        // The branches are in the opposite order from the ones above, but the layout is the same:
        // 1 then the id, or 0 alone.
        if (iconResId != null) {
            out.writeInt(1)
            out.writeInt(iconResId!!)
        } else {
            out.writeInt(0)
        }
        out.writeString(iconUrl)
        out.writeInt(if (isLoading) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ButtonItem> {
            // Each argument reads the parcel positionally in constructor order, and Kotlin
            // evaluates arguments left to right. That ordering keeps each flag read just before
            // its value read, matching writeToParcel.
            override fun createFromParcel(parcel: Parcel) = ButtonItem(
                ComponentItem.Type.valueOf(parcel.readString()!!),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Alert.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<ButtonItem>(size)
        }
    }
}
