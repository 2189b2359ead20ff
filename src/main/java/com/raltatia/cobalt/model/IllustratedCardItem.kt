/*
 * Holds one illustrated card component that Gson fills from JSON keys such as "illustration_name"
 * and that Android passes between components as a Parcelable. A Parcel stores values without
 * names, so writeToParcel and CREATOR.createFromParcel must handle the seven fields in the same
 * order: type, identifier, states, title, illustration id, illustration url, url.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable

import com.raltatia.cobalt.IllustrationNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class IllustratedCardItem(

    @SerializedName(value = "type")
    override val type: ComponentItem.Type,

    @SerializedName(value = "identifier")
    override val identifier: String?,

    @SerializedName(value = "states")
    override val states: List<String>?,

    @SerializedName(value = "title")
    val title: String,

    @JsonAdapter(IllustrationNameJsonAdapter::class)
    @SerializedName(value = "illustration_name")
    val illustrationResId: Int,

    @SerializedName(value = "illustration_url")
    val illustrationUrl: String?,

    @SerializedName(value = "url")
    val url: String?,
) : Parcelable, ComponentItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored as the enum constant's name, so renaming a Type constant breaks the valueOf call
        // when reading.
        dest.writeString(type.name)
        dest.writeString(identifier)
        dest.writeStringList(states)
        dest.writeString(title)
        dest.writeInt(illustrationResId)
        dest.writeString(illustrationUrl)
        dest.writeString(url)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IllustratedCardItem> {
            // A null type or title string makes the !! throw. A name that is not a Type constant
            // makes valueOf throw IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel) = IllustratedCardItem(
                type = ComponentItem.Type.valueOf(parcel.readString()!!),
                identifier = parcel.readString(),
                states = parcel.createStringArrayList(),
                title = parcel.readString()!!,
                illustrationResId = parcel.readInt(),
                illustrationUrl = parcel.readString(),
                url = parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<IllustratedCardItem>(size)
        }
    }
}
