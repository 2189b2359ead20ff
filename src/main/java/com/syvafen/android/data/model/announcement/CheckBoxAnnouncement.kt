/*
 * Holds one checkbox of an announcement (name, title, optional link, whether it is required and
 * whether it is checked) and moves it across an Android Parcel. isChecked is the only mutable
 * field.
 */
package com.syvafen.android.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CheckBoxAnnouncement(
    @SerializedName("name") val name: String,
    @SerializedName("title" ) val title: String ,
    @SerializedName("url") val url: String?,
    @SerializedName("required") val required: Boolean,
    @SerializedName("isChecked") var isChecked : Boolean
) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them; name and title must not be null,
     * since !! throws if a null was written, while url may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0) {
    }

    /**
     * Booleans are written as 1 or 0 and read back by comparing with zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckBoxAnnouncement> {
        override fun createFromParcel(parcel: Parcel): CheckBoxAnnouncement {
            return CheckBoxAnnouncement(parcel)
        }

        override fun newArray(size: Int): Array<CheckBoxAnnouncement?> {
            return arrayOfNulls(size)
        }
    }
}
