/*
 * Pairs a city name with a label, filled by Gson from the JSON keys city_name and label. Both
 * travel through a Parcel as two strings in a fixed order: cityName first, then label.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class City(
        @SerializedName("city_name") val cityName: String,
        @SerializedName("label") val label: String


) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(cityName)
        writeString(label)
    }

    class Creator : Parcelable.Creator<City> {

        override fun createFromParcel(source: Parcel): City = with(source) {
            // The reads mirror writeToParcel's order. The !! throws if either string slot holds
            // null.
            City(readString()!!, readString()!!)
        }

        override fun newArray(size: Int): Array<out City?> = arrayOfNulls<City>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = Creator()
    }


}
