package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * When a form field shows (its "display_when"): the field named name has the given value, or its
 * chosen values include the given one.
 */
data class DisplayRule(
    @SerializedName("name") val name: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("includes") val includes: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(includes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DisplayRule> {
        override fun createFromParcel(parcel: Parcel) =
            DisplayRule(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<DisplayRule?> = arrayOfNulls(size)
    }
}
