/*
 * Bundles nullable lists of brands, cities, mileages and years with a required DefaultValues, all
 * parsed by Gson, and serializes them to a Parcel. Each list is encoded as a presence flag, then a
 * size, then each element through its own writeToParcel; DefaultValues comes last with no flag.
 * createFromParcel mirrors this layout step for step, so a change to the order or encoding on one
 * side must be matched on the other.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EarningsEstimationParams(
        @SerializedName("brands") val brands: List<Brand>?,
        @SerializedName("cities") val cities: List<City>?,
        @SerializedName("mileages") val mileage: List<Mileage>?,
        @SerializedName("years") val years: List<Year>?,
        @SerializedName("default_values") val defaultValues: DefaultValues
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Null and empty lists stay distinct. A null list writes just 0, while an empty list
        // writes 1 then a size of 0 and reads back as an empty list, not null.
        if (brands == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(brands.size)
            // Elements get no per-item null marker. The element type is non-null, so every entry
            // can write itself.
            for (brand in brands) {
                brand.writeToParcel(this, flags)
            }
        }
        if (cities == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(cities.size)
            for (city in cities) {
                city.writeToParcel(this, flags)
            }
        }
        if (mileage == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(mileage.size)
            // The property named mileage holds the mileages list from JSON, encoded like the other
            // three.
            for (mileageElement in mileage) {
                mileageElement.writeToParcel(this, flags)
            }
        }
        if (years == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(years.size)
            for (year in years) {
                year.writeToParcel(this, flags)
            }
        }
        // DefaultValues is not nullable, so it has no flag and is always read after the four
        // lists.
        defaultValues.writeToParcel(this, flags)
    }

    class Creator : Parcelable.Creator<EarningsEstimationParams> {

        override fun createFromParcel(source: Parcel): EarningsEstimationParams = with(source) {
            EarningsEstimationParams(
                    if (readInt() == 0) {
                        null
                    } else {
                        // List(n) calls the lambda once per index in order. A size of 3 therefore
                        // reads three consecutive Brands from source, the same Parcel that with()
                        // made the receiver.
                        List(source.readInt(), { _ -> Brand.CREATOR.createFromParcel(source) })
                    },
                    if (readInt() == 0) {
                        null
                    } else {
                        List(source.readInt(), { _ -> City.CREATOR.createFromParcel(source) })
                    },
                    if (readInt() == 0) {
                        null
                    } else {
                        List(source.readInt(), { _ -> Mileage.CREATOR.createFromParcel(source) })
                    },
                    if (readInt() == 0) {
                        null
                    } else {
                        List(source.readInt(), { _ -> Year.CREATOR.createFromParcel(source) })
                    },
                    DefaultValues.CREATOR.createFromParcel(this)
            )
        }

        /**
         * Returns an all-null array of the requested size, which the Parcelable framework fills
         * itself.
         */
        override fun newArray(size: Int): Array<EarningsEstimationParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EarningsEstimationParams> = Creator()
    }

}
