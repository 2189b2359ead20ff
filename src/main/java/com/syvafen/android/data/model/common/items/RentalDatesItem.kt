/*
 * Holds start and end titles and subtitles, an action icon URL and a URL for the generic item
 * list, all optional, with JSON keys given by @SerializedName. Parceling writes the type name and
 * then seven strings in constructor order, and createFromParcel reads them in that same order.
 * Adding a field therefore means changing both methods at the same position.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class RentalDatesItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("starts_at_title")
    val startTitle: String?,
    @SerializedName("starts_at_subtitle")
    val startSubtitle: String?,
    @SerializedName("ends_at_title")
    val endTitle: String?,
    @SerializedName("ends_at_subtitle")
    val endSubtitle: String?,
    @SerializedName("action_icon_url")
    val actionIconUrl: String?,
    @SerializedName("url")
    val url: String?
): Parcelable, GenericItem {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Every field except type may be null; writeString and readString carry null without a
        // separate flag, unlike the flag ints used for nullable numbers and lists elsewhere.
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(startTitle)
        parcel.writeString(startSubtitle)
        parcel.writeString(endTitle)
        parcel.writeString(endSubtitle)
        parcel.writeString(actionIconUrl)
        parcel.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RentalDatesItem> {
            override fun createFromParcel(parcel: Parcel): RentalDatesItem {
                return RentalDatesItem(
                        type = GenericItem.Type.valueOf(parcel.readString()!!),
                        identifier = parcel.readString(),
                        startTitle = parcel.readString(),
                        startSubtitle = parcel.readString(),
                        endTitle = parcel.readString(),
                        endSubtitle = parcel.readString(),
                        actionIconUrl = parcel.readString(),
                        url = parcel.readString()

                )
            }

            override fun newArray(size: Int): Array<RentalDatesItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
