/*
 * Describes a general list entry with a type, texts, a url, an optional Alert, an icon reference
 * and a code, read from JSON by Gson names and passed through a Parcel. Only type must be present:
 * the Parcel constructor fails on a null type name or a name outside GenericItem.Type, while every
 * string may be null. detailText and text are private, so they travel through Gson and the Parcel
 * but cannot be read from outside the class.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName

open class BasicItem(@SerializedName(value = "type") override val type: GenericItem.Type,
                  @SerializedName(value = "identifier") override val identifier: String?,
                  @SerializedName(value = "title") val title: String?,
                  @SerializedName(value = "subtitle") val subtitle: String?,
                  @SerializedName(value = "url") val url: String?,
                  @SerializedName(value = "alert") val alert: Alert?,
                  @SerializedName(value = "icon_url") val iconUrl: String?,
                  @SerializedName(value = "icon_name") val iconName: String?,
                  @SerializedName(value = "code") val code: String?,
                  @SerializedName(value = "detail_text") private val detailText: String?,
                  @SerializedName(value = "text") private val text: String?): Parcelable, GenericItem {

    /**
     * Field order mirrors writeToParcel. The alert is a 1/0 flag followed, when the flag is 1, by
     * the Alert's own parcel data, which is rebuilt through Alert.CREATOR.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Alert.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) 

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(url)
        // The flag tells the reader whether Alert data follows. The Alert writes its own fields in
        // place, so its layout must match what Alert.CREATOR reads.
        if (alert != null) {
            parcel.writeInt(1)
            alert.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(iconUrl)
        parcel.writeString(iconName)
        parcel.writeString(code)
        // detailText and text come last, so a new field must be appended at the same position in
        // both this method and the Parcel constructor.
        parcel.writeString(detailText)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasicItem> {
        override fun createFromParcel(parcel: Parcel): BasicItem {
            return BasicItem(parcel)
        }

        override fun newArray(size: Int): Array<BasicItem?> {
            return arrayOfNulls(size)
        }
    }
}
