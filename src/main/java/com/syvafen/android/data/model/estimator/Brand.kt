/*
 * Holds a brand's numeric id and label, filled by Gson from the JSON keys id and label, and lets
 * the pair travel through an Android Parcel. The id is written as an int and the label as a
 * string, in that order.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Brand(@SerializedName("id") val id: Int,
                 @SerializedName("label") val label: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(label)
    }

    class Creator : Parcelable.Creator<Brand> {

        override fun createFromParcel(source: Parcel): Brand = with(source) {
            // The reads must follow writeToParcel's order, id then label. The !! throws if the
            // label slot holds a null string.
            Brand(readInt(), readString()!!)
        }

        override fun newArray(size: Int): Array<out Brand?> = arrayOfNulls<Brand>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Brand> = Creator()
    }
}
