/*
 * Holds the four option lists (brands, cities, mileages, years) that Gson fills from the JSON keys
 * named in the annotations, and moves them through an Android Parcel. Each list goes into the
 * Parcel as a presence int, then a count, then its elements, in the order brands, cities,
 * mileages, years. The Parcel constructor reads the four blocks back in that same order, so
 * writeToParcel and the constructor must change together. A null list and an empty list stay
 * distinct.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EarningsEstimationsParams(@SerializedName("brands") val brands: List<Brand>?,
                                     @SerializedName("cities") val cities: List<City>?,
                                     @SerializedName("mileages") val mileage: List<Mileage>?,
                                     @SerializedName("years") val years: List<Year>?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt().let {
                val list: MutableList<Brand>?
                if (it != 0) {
                    list = mutableListOf()
                    // The count is read back as the loop counter, so a count of 0 gives an empty
                    // list and does not give null.
                    var size = parcel.readInt()
                    while (size != 0) {
                        // Brands are written with writeParcelable, which puts the element's class
                        // name before its fields, so they must come back through readParcelable
                        // with a class loader; a null result throws at the !! check.
                        list.add(parcel.readParcelable<Brand>(EarningsEstimationsParams::class.java.classLoader)!!)
                        size--
                    }
                } else {
                    list = null
                }
                list
            },
            parcel.readInt().let {
                val list: MutableList<City>?
                if (it != 0) {
                    list = mutableListOf()
                    var size = parcel.readInt()
                    while (size != 0) {
                        // Cities, mileages and years are written with their own writeToParcel and
                        // no class name, so their CREATOR reads the fields directly.
                        list.add(City.CREATOR.createFromParcel(parcel))
                        size--
                    }
                } else {
                    list = null
                }
                list
            },
            parcel.readInt().let {
                val list: MutableList<Mileage>?
                if (it != 0) {
                    list = mutableListOf()
                    var size = parcel.readInt()
                    while (size != 0) {
                        list.add(Mileage.CREATOR.createFromParcel(parcel))
                        size--
                    }
                } else {
                    list = null
                }
                list
            },
            parcel.readInt().let {
                val list: MutableList<Year>?
                if (it != 0) {
                    list = mutableListOf()
                    var size = parcel.readInt()
                    while (size != 0) {
                        list.add(Year.CREATOR.createFromParcel(parcel))
                        size--
                    }
                } else {
                    list = null
                }
                list
            }) {}

    /**
     * Example: cities = [a, b] writes 1, 2, then a's fields, then b's fields; an empty list writes
     * 1, 0; null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        brands.let {
            if (brands != null) {
                parcel.writeInt(1)
                parcel.writeInt(brands.size)
                // Brands receive the caller's flags, while the other three lists pass 0 to each
                // element.
                brands.forEach { parcel.writeParcelable(it, flags) }
            } else {
                parcel.writeInt(0)
            }
        }
        cities.let {
            if (cities != null) {
                parcel.writeInt(1)
                parcel.writeInt(cities.size)
                cities.forEach { it.writeToParcel(parcel, 0) }
            } else {
                parcel.writeInt(0)
            }
        }
        mileage.let {
            if (mileage != null) {
                parcel.writeInt(1)
                parcel.writeInt(mileage.size)
                mileage.forEach { it.writeToParcel(parcel, 0) }
            } else {
                parcel.writeInt(0)
            }
        }
        years.let {
            if (years != null) {
                parcel.writeInt(1)
                parcel.writeInt(years.size)
                years.forEach { it.writeToParcel(parcel, 0) }
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<EarningsEstimationsParams> {
            override fun createFromParcel(parcel: Parcel): EarningsEstimationsParams {
                return EarningsEstimationsParams(parcel)
            }

            // The framework fills the returned array itself, so every slot starts as null.
            override fun newArray(size: Int): Array<EarningsEstimationsParams?> {
                return arrayOfNulls(size)
            }
        }
    }

}
