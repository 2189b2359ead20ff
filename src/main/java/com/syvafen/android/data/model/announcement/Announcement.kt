/*
 * Holds an announcement made of an optional alert, an optional type string and an optional list of
 * checkboxes, and moves it across an Android Parcel. The constructor and writeToParcel use the
 * same field order (alert, type, then checkbox flag, size and items), so changing one means
 * changing the other.
 */
package com.syvafen.android.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.Alert
import com.google.gson.annotations.SerializedName

data class Announcement(
    @SerializedName("alert")
    val alert: Alert?,
    @SerializedName("announcement_type")
    val announcementType: String?,
    @SerializedName("checkboxes")
    val checkboxes: ArrayList<CheckBoxAnnouncement>?
) : Parcelable {
    /**
     * The alert is read with this class's class loader, which must be able to load the alert's
     * class.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Announcement::class.java.classLoader),
        parcel.readString(),
        // A leading 0 marks a null list, otherwise the size and the items follow
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<CheckBoxAnnouncement>(size).apply {
                for (i in 0 until size) {
                    // Checkboxes are read straight through their CREATOR because writeToParcel
                    // writes them without a class name, keeping each entry to its fields alone.
                    add(CheckBoxAnnouncement.CREATOR.createFromParcel(parcel))
                }
            }
        }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable also writes the alert's class name, which readParcelable in the
        // constructor needs to rebuild it.
        parcel.writeParcelable(alert, flags)
        parcel.writeString(announcementType)
        // The local copy lets the null check smart-cast the list for the loop.
        val checkboxes = checkboxes
        if (checkboxes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(checkboxes.size)
            for (checkbox in checkboxes) {
                checkbox.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Announcement> {
        override fun createFromParcel(parcel: Parcel): Announcement {
            return Announcement(parcel)
        }

        override fun newArray(size: Int): Array<Announcement?> {
            return arrayOfNulls(size)
        }
    }
}
