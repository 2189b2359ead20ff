/*
 * Unlike the @Parcelize items, AddressItem writes and reads its parcel by hand. writeToParcel
 * stores the fields in declaration order and CREATOR rebuilds them in exactly that order, so
 * adding, removing or reordering a field means changing both together. Gson fills the same fields
 * from the payload keys given in @SerializedName.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An address; with coordinates it opens the itinerary to them.
 */
data class AddressItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.ADDRESS,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("car_title") val carTitle: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("hint") val hint: String? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("action_icon_url") val actionIconUrl: String? = null,
) : ComponentItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Stored by name and rebuilt with valueOf, which throws for a name that is no longer a
        // constant of ComponentItem.Type.
        out.writeString(type.name)
        out.writeString(identifier)
        out.writeStringList(states)
        out.writeString(title)
        out.writeString(carTitle)
        // writeValue tags the value, so a null latitude or longitude comes back as null through
        // readValue rather than as 0.0.
        out.writeValue(latitude)
        out.writeValue(longitude)
        out.writeString(hint)
        out.writeString(iconUrl)
        out.writeString(actionIconUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressItem> {
            // The reads mirror writeToParcel line for line; title falls back to "" so it stays
            // non-null.
            override fun createFromParcel(parcel: Parcel) = AddressItem(
                ComponentItem.Type.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as Double?,
                parcel.readValue(Double::class.java.classLoader) as Double?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<AddressItem>(size)
        }
    }
}
