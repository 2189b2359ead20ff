/*
 * Holds car, mileage, year and location values, named for Gson by SerializedName, and flattens
 * them into a Parcel for passing between Android components. writeToParcel and
 * Creator.createFromParcel walk the nine fields in one fixed order, so both must change together.
 * The nullable floats carry a presence flag, while the nullable strings rely on the Parcel's own
 * null handling.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EstimatorValues(
    @SerializedName("car_model_id") private val carModelId: Int,
    @SerializedName("car_brand_id") private val carBrandId: Int,
    @SerializedName("subdivision") private val subdivision: String?,
    @SerializedName("city") private val city: String,
    @SerializedName("city_country") private val cityCountry: String?,
    @SerializedName("mileage") private val mileage: Int,
    @SerializedName("latitude") private val latitude: Float?,
    @SerializedName("longitude") private val longitude: Float?,
    @SerializedName("release_year") private val releaseYear: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(carModelId)
        parcel.writeInt(carBrandId)
        parcel.writeString(subdivision)
        parcel.writeString(city)
        parcel.writeString(cityCountry)
        parcel.writeInt(mileage)
        // Each coordinate is written as a flag int: 0 for null, or 1 followed by the float. A null
        // latitude therefore adds only the int 0.
        latitude.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            }
        }
        longitude.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            }
        }
        parcel.writeString(releaseYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EstimatorValues> {
        override fun createFromParcel(parcel: Parcel): EstimatorValues {
            // The city and releaseYear reads use !!, so a null string at either slot throws
            // NullPointerException. Each coordinate reads its flag first and reads a float only
            // when the flag is not 0.
            return EstimatorValues(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EstimatorValues?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is where Android's Parcelable lookup
         * finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EstimatorValues> = Creator()
    }
}
