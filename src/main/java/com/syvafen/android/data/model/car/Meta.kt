/*
 * Carries the meta block of a list answer and parcels it by hand: autoDisplay goes as its enum
 * name and comes back through valueOf, then ownerRecommendations goes as a nested Parcelable, and
 * createFromParcel reads both in that same order.
 */
package com.syvafen.android.data.model.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The "meta" of a list answer (GenericResponse), such as the owner's car index: what the screen
 * opens by itself.
 */
data class Meta(
    @SerializedName("auto_display") val autoDisplay: AutoDisplay?,
    @SerializedName("owner_recommendations") val ownerRecommendations: OwnerRecommendations? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null autoDisplay writes a null string, which the let in createFromParcel turns back
        // into null.
        parcel.writeString(autoDisplay?.name)
        parcel.writeParcelable(ownerRecommendations, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Meta> = object : Parcelable.Creator<Meta> {
            override fun createFromParcel(parcel: Parcel) = Meta(
                parcel.readString()?.let { AutoDisplay.valueOf(it) },
                parcel.readParcelable(OwnerRecommendations::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<Meta?> = arrayOfNulls(size)
        }
    }
}
