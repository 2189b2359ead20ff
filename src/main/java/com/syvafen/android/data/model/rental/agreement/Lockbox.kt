/*
 * Holds the lockbox code from the JSON key code and parcels it as one nullable string.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The lockbox step: the code of the box where the keys are left. */
class Lockbox(@SerializedName("code") val code: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString and readString keep null, so a missing code is still null after the round
        // trip.
        parcel.writeString(code)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Lockbox> = object : Parcelable.Creator<Lockbox> {
            override fun createFromParcel(parcel: Parcel) = Lockbox(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Lockbox?>(size)
        }
    }
}
