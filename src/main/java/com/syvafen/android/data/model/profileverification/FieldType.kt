/*
 * Lists the input kinds a form field can take, with Gson mapping each JSON string to a constant.
 * As a Parcelable it writes only the ordinal, so reading it back depends on the constants keeping
 * their declaration order.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class FieldType : Parcelable {
    @SerializedName("text_area")
    TEXT_AREA,
    @SerializedName("text")
    TEXT,
    @SerializedName("date")
    DATE,
    @SerializedName("radio")
    RADIO,
    @SerializedName("pictures")
    PICTURES;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FieldType> {
        override fun createFromParcel(parcel: Parcel): FieldType {
            // An ordinal outside 0..4 throws ArrayIndexOutOfBoundsException.
            return FieldType.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<FieldType?> {
            return arrayOfNulls(size)
        }

    }
}
