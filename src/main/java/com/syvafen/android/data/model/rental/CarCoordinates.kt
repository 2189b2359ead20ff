/*
 * Holds a vehicle's latitude, longitude and last update time as read from JSON by Gson, and lets
 * the value be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with an int flag written
 * before each nullable coordinate.
 */
package com.syvafen.android.data.model.rental

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class CarCoordinates(
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("updated_at") val updatedAt: Date?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarCoordinates> = object :
            Parcelable.Creator<CarCoordinates> {
            override fun createFromParcel(`in`: Parcel): CarCoordinates {
                // Reads a 0/1 presence flag before each coordinate and reads the double only when
                // the flag is nonzero; a missing flag would shift every later read.
                return CarCoordinates(
                    if (`in`.readInt() == 0) null else `in`.readDouble(),
                    if (`in`.readInt() == 0) null else `in`.readDouble(),
                    `in`.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<CarCoordinates?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 0 alone for null, or 1 followed by the value, matching the flag check in
        // createFromParcel.
        if (latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(latitude)
        }
        if (longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(longitude)
        }
        dest.writeSerializable(updatedAt)
    }
}
