/*
 * Enumerates the profile verification types, which Gson reads from JSON through the serialized
 * names. Android passes each one between components as a single int ordinal.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class ProfileVerificationType: Parcelable {
    @SerializedName("bank_id") BANK_ID,
    @SerializedName("ixsafen") IXSAFEN,
    @SerializedName("manual") MANUAL;

    companion object CREATOR : Parcelable.Creator<ProfileVerificationType> {
        override fun createFromParcel(parcel: Parcel): ProfileVerificationType {
            // Indexes values() by the stored ordinal, so MANUAL written as 2 reads back as MANUAL.
            // Adding or reordering constants shifts the ordinals.
            return ProfileVerificationType.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<ProfileVerificationType?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }
}
