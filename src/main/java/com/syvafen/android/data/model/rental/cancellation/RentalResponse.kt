/*
 * Holds a rental's private id, driver name, switchable flag and optional avatar URL as parsed by
 * Gson, and moves them through Parcels. The read order in CREATOR mirrors the write order in
 * writeToParcel.
 */
package com.syvafen.android.data.model.rental.cancellation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RentalResponse(
    @SerializedName("id") private val id: Long,
    @SerializedName("driver_full_name") val driverFullName: String,
    @SerializedName("is_switchable") val isSwitchable: Boolean,
    @SerializedName("driver_avatar_url") val driverAvatarUrl: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<RentalResponse> {
        override fun createFromParcel(parcel: Parcel): RentalResponse {
            // The avatar URL is the only nullable field, so it alone is read without !!.
            return RentalResponse(
                id = parcel.readLong(),
                driverFullName = parcel.readString()!!,
                isSwitchable = parcel.readInt() != 0,
                driverAvatarUrl = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RentalResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // WARNING: if you change the method below, be sure to change the CREATOR accordingly
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(driverFullName)
        // The flag is stored as 1 or 0, and createFromParcel turns any nonzero int back into true.
        out.writeInt(if (isSwitchable) 1 else 0)
        out.writeString(driverAvatarUrl)
    }

}
