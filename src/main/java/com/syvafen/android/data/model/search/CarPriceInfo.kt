package com.syvafen.android.data.model.search

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The price of a car in the search results, as CarPrice shows it: an optional title ("From"), the
 * main price and its label, and an optional second price with its label.
 */
data class CarPriceInfo(
    @SerializedName("title") val title: String?,
    @SerializedName("main_price") val mainPrice: String,
    @SerializedName("main_price_label") val mainPriceLabel: String,
    @SerializedName("secondary_price") val secondaryPrice: String?,
    @SerializedName("secondary_price_label") val secondaryPriceLabel: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(mainPrice)
        parcel.writeString(mainPriceLabel)
        parcel.writeString(secondaryPrice)
        parcel.writeString(secondaryPriceLabel)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarPriceInfo> = object : Parcelable.Creator<CarPriceInfo> {
            override fun createFromParcel(parcel: Parcel) = CarPriceInfo(
                parcel.readString(), parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int): Array<CarPriceInfo?> = arrayOfNulls(size)
        }
    }
}
