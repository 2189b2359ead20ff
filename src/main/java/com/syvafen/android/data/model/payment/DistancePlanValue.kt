package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One step of the distance plan slider: the extra distance and its price as shown. */
data class DistancePlanValue(
    @SerializedName("additional_distance") val additionalDistance: Int,
    @SerializedName("price") val price: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(additionalDistance)
        parcel.writeString(price)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DistancePlanValue> = object : Parcelable.Creator<DistancePlanValue> {
            override fun createFromParcel(parcel: Parcel) = DistancePlanValue(parcel.readInt(), parcel.readString())

            override fun newArray(size: Int): Array<DistancePlanValue?> = arrayOfNulls(size)
        }
    }
}
