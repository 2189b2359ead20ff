/*
 * Holds an announcement type plus a map from checkbox name to its checked state, and moves both
 * across an Android Parcel. The map is written as a presence flag, a size and key/value pairs, and
 * the constructor reads them back in that order.
 */
package com.syvafen.android.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AnnouncementValidation(
    @SerializedName("announcement_type")
    val announcementType: String?,
    @SerializedName("checkboxes")
    val checkboxes: Map<String, Boolean>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // A leading 0 marks a null map, otherwise the size and the entries follow
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            // LinkedHashMap keeps the entries in the order they were written, so iteration order
            // survives the round trip.
            LinkedHashMap<String, Boolean>(size).apply {
                for (i in 0 until size) {
                    // Keys must not be null: the !! throws on a null name. Booleans travel as
                    // ints, so any non-zero value reads back as true.
                    put(parcel.readString()!!, parcel.readInt() != 0)
                }
            }
        }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(announcementType)
        val checkboxes = checkboxes
        if (checkboxes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(checkboxes.size)
            // For example {"terms": true} is written as 1, 1, "terms", 1.
            for ((k, v) in checkboxes) {
                parcel.writeString(k)
                parcel.writeInt(if (v) 1 else 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnnouncementValidation> {
        override fun createFromParcel(parcel: Parcel): AnnouncementValidation {
            return AnnouncementValidation(parcel)
        }

        override fun newArray(size: Int): Array<AnnouncementValidation?> {
            return arrayOfNulls(size)
        }
    }
}
