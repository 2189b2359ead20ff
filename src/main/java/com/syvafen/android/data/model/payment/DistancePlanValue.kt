package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One step of the distance plan slider: the extra distance, its price as shown and the sales tax it comes with. */
data class DistancePlanValue(
    @SerializedName("additional_distance") val additionalDistance: Long,
    @SerializedName("price") val price: String,
    @SerializedName("sales_tax") val salesTax: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(additionalDistance)
        parcel.writeString(price)
        parcel.writeString(salesTax)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DistancePlanValue> = object : Parcelable.Creator<DistancePlanValue> {
            override fun createFromParcel(parcel: Parcel) = DistancePlanValue(parcel.readLong(), parcel.readString()!!, parcel.readString())

            override fun newArray(size: Int): Array<DistancePlanValue?> = arrayOfNulls(size)
        }
    }
}
