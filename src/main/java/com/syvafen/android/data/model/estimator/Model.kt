package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A car model in the estimator's model list (id 0 for none picked), as a Brand is a make. */
data class Model(@SerializedName("id") val id: Int,
                 @SerializedName("label") val label: String) : Parcelable {

    override fun describeContents() = 0

    /**
     * Fields go out in a fixed order (id, then label) and are read back in that same order by
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(label)
    }

    class Creator : Parcelable.Creator<Model> {

        override fun createFromParcel(source: Parcel): Model = with(source) {
            // The !! throws if the label read back is null; label is non-null, so writeToParcel
            // never writes a null here.
            Model(readInt(), readString()!!)
        }

        override fun newArray(size: Int): Array<out Model?> = arrayOfNulls<Model>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Model> = Creator()
    }
}
