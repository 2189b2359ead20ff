/*
 * Describes a car entry with an id and texts for description, total price and duration. It also
 * holds optional Stats and a GenericSectionList of pricing details, mapped by Gson names and
 * carried in a Parcel. writeToParcel and the Parcel constructor walk the fields in the same order,
 * with a 1/0 flag ahead of each nullable non-string value: the id and both nested objects. The
 * nested objects write themselves into the same parcel and are rebuilt by their own CREATOR, so
 * their layouts must stay in step with those readers.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.GenericSectionList
import com.syvafen.android.data.model.common.Stats
import com.google.gson.annotations.SerializedName

class CarInfoItem(@SerializedName(value = "type") override val type: GenericItem.Type,
                   @SerializedName(value = "identifier") override val identifier: String?,
                   @SerializedName(value = "title") val title: String?,
                   @SerializedName(value = "id") val id: Long?,
                   @SerializedName(value = "description") val description: String?,
                   @SerializedName(value = "description_icon_url") val descriptionIconUrl: String?,
                   @SerializedName(value = "display_total_price") val displayTotalPrice: String?,
                   @SerializedName(value = "display_duration") val displayDuration: String?,
                   @SerializedName(value = "stats") val stats: Stats?,
                   @SerializedName(value = "pricing_details") val pricingDetails: GenericSectionList?): Parcelable, GenericItem {
    /**
     * Only the type name must be non-null. A flag of 0 for the id, Stats or pricing details gives
     * null and reads nothing more for that field.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Stats.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) GenericSectionList.CREATOR.createFromParcel(parcel) else null) 

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        // id is a nullable Long, so it is flagged: id 42 writes 1 then 42L, and null writes 0 and
        // nothing else.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        parcel.writeString(descriptionIconUrl)
        parcel.writeString(displayTotalPrice)
        parcel.writeString(displayDuration)
        if (stats != null) {
            parcel.writeInt(1)
            stats.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // pricingDetails is written last, so any added field must follow it here and be read after
        // it in the constructor.
        if (pricingDetails != null) {
            parcel.writeInt(1)
            pricingDetails.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarInfoItem> {
        override fun createFromParcel(parcel: Parcel): CarInfoItem {
            return CarInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<CarInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
