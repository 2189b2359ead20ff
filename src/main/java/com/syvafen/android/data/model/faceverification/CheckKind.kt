/*
 * Lists the photo and motion check kinds, which Gson maps from lowercase JSON strings, and parcels
 * each one as its ordinal int.
 */
package com.syvafen.android.data.model.faceverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class CheckKind : Parcelable {
    @SerializedName("photo")
    PHOTO,
    @SerializedName("motion")
    MOTION;

    companion object CREATOR : Parcelable.Creator<CheckKind> {
        /**
         * Indexes values() by ordinal, so reordering the constants changes what existing parcels
         * decode to; an int outside 0..1 throws.
         */
        override fun createFromParcel(parcel: Parcel): CheckKind = values()[parcel.readInt()]
        override fun newArray(size: Int): Array<CheckKind?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }
}
