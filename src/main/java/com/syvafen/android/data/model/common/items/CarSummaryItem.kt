/*
 * Holds a car summary (title, plate number and photo URL) for Gson decoding and Parcel transfer,
 * with value equality over all five properties. equals and hashCode use the same fields, so equal
 * summaries always hash alike.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CarSummaryItem(
    @SerializedName(value = "type") override val type: GenericItem.Type,
    @SerializedName(value = "identifier") override val identifier: String?,
    @SerializedName(value = "title") val title: String,
    @SerializedName(value = "plate_number") val plateNumber: String?,
    @SerializedName(value = "photo_url") val photoUrl: String?
) : Parcelable, GenericItem {
    /**
     * Reads type name, identifier, title, plate number and photo URL in writeToParcel's order. A
     * null title or type name throws.
     */
    constructor(parcel: Parcel) : this(
        GenericItem.Type.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(plateNumber)
        parcel.writeString(photoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSummaryItem> {
        override fun createFromParcel(parcel: Parcel): CarSummaryItem {
            return CarSummaryItem(parcel)
        }

        override fun newArray(size: Int): Array<CarSummaryItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Equality needs a CarSummaryItem whose five properties all match. == on nullable
            // strings treats two nulls as equal.
            other is CarSummaryItem && type == other.type && identifier == other.identifier
                    && title == other.title && plateNumber == other.plateNumber
                    && photoUrl == other.photoUrl -> true
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Multiplies by 31 before adding each next field hash, using 0 for a null field. For
        // hashes t, i, l, p and u, the result is (((t*31+i)*31+l)*31+p)*31+u.
        var result = type.hashCode()
        result = 31 * result + (identifier?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (plateNumber?.hashCode() ?: 0)
        result = 31 * result + (photoUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Names every property, and string templates print null for absent fields.
     */
    override fun toString(): String {
        return "CarSummaryItem(" +
                "type=$type, " +
                "identifier=$identifier, " +
                "title=$title, " +
                "plateNumber=$plateNumber, " +
                "photoUrl=$photoUrl" +
            ")"
    }
}
