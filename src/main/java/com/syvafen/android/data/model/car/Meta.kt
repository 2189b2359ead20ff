package com.syvafen.android.data.model.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The "meta" of a list answer (GenericResponse), such as the owner's car index: what the screen
 * opens by itself.
 */
data class Meta(
    @SerializedName("auto_display") val autoDisplay: AutoDisplay?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(autoDisplay?.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Meta> = object : Parcelable.Creator<Meta> {
            override fun createFromParcel(parcel: Parcel) = Meta(parcel.readString()?.let { AutoDisplay.valueOf(it) })

            override fun newArray(size: Int): Array<Meta?> = arrayOfNulls(size)
        }
    }
}
