/*
 * Groups a default brand, an optional model, a mileage and a year, and flattens them into one
 * Parcel by handing the Parcel to each nested type's own writeToParcel and CREATOR. The nested
 * objects sit back to back with no separators. createFromParcel must read them in exactly the
 * written order: brand, model flag, model if present, mileage, year.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DefaultValues(
        @SerializedName("brand") val brand: Brand,
        @SerializedName("model") val model: Model?,
        @SerializedName("mileage") val mileage: Mileage,
        @SerializedName("year") val year: Year
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        brand.writeToParcel(this, flags)
        // An int flag comes before the optional model: 1 means a Model's fields follow, and 0
        // means nothing follows, so the reader yields null.
        if (model != null) {
            writeInt(1)
            model.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
        mileage.writeToParcel(this, flags)
        year.writeToParcel(this, flags)
    }


    class Creator : Parcelable.Creator<DefaultValues> {

        override fun createFromParcel(source: Parcel): DefaultValues = with(source) {
            // Kotlin evaluates constructor arguments left to right. That keeps each read aligned
            // with the write that produced it.
            DefaultValues(
                    Brand.CREATOR.createFromParcel(this),
                    if (readInt() == 0) {
                        null
                    } else {
                        Model.CREATOR.createFromParcel(this)
                    },
                    Mileage.CREATOR.createFromParcel(this),
                    Year.CREATOR.createFromParcel(this)
            )
        }

        override fun newArray(size: Int): Array<DefaultValues?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultValues> = Creator()
    }

}
