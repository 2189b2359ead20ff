/*
 * Holds the mileage step as Gson maps it: the gauge photos, the reading, a hidden flag and the
 * check-in reading, and derives the distance driven from the two readings. The step counts as done
 * once a reading exists, whatever the photos or the hidden flag. writeToParcel and CREATOR pass
 * the six constructor values in the same order.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * The mileage step: the reading ([value]), its photo, and at check-out the check-in reading it
 * is compared with. A hidden step is not shown to the user.
 */
class Mileage(
    @SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
    @SerializedName("photo_uris") var photoUris: ArrayList<Uri>? = null,
    @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>? = null,
    @SerializedName("value") var value: Int? = null,
    @SerializedName("is_hidden") var isHidden: Boolean? = null,
    @SerializedName("checkin_value") var checkinValue: Int? = null
) : Parcelable, Validable, PhotoUploadable {

    /** The distance driven since the check-in, when both readings are known. */
    val distanceDriven: Int?
        get() {
            // Example: value 12500 and checkinValue 12000 give 500. If either is null the result
            // is null, and a reading below the check-in one gives a negative distance.
            val checkout = value ?: return null
            val checkin = checkinValue ?: return null
            return checkout - checkin
        }

    override fun isValid(): Boolean = value != null

    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    override fun photoChecksums(): ArrayList<String>? = photoChecksums

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here must match the constructor arguments CREATOR reads back; writeValues
        // stores each value with its type, so nulls survive.
        parcel.writeValues(photoFiles, photoUris, photoChecksums, value, isHidden, checkinValue)
    }

    override fun describeContents() = 0

    override fun toString() = "Mileage(value=$value, checkinValue=$checkinValue, isHidden=$isHidden)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Mileage> = object : Parcelable.Creator<Mileage> {
            override fun createFromParcel(parcel: Parcel) = Mileage(
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(),
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs()
            )

            override fun newArray(size: Int) = arrayOfNulls<Mileage?>(size)
        }
    }
}
