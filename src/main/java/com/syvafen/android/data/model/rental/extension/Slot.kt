/*
 * Carries a day's time range through a Parcel. Each LocalTime is written as its ISO text and
 * parsed back in the same order, start first.
 */
package com.syvafen.android.data.model.rental.extension

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.time.LocalTime

/** A time range of a day during which a rental may end (a DailySchedule of Custom type). */
data class Slot(
    @SerializedName("starts_at") val startsAt: LocalTime,
    @SerializedName("ends_at") val endsAt: LocalTime
) : Parcelable {

    /**
     * The order here must match createFromParcel: startsAt, then endsAt, each as
     * LocalTime.toString(), for example "09:30".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startsAt.toString())
        parcel.writeString(endsAt.toString())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Slot> = object : Parcelable.Creator<Slot> {
            // Reads in the order written. LocalTime.parse throws on a null or unparsable string,
            // so a Parcel written any other way fails here.
            override fun createFromParcel(parcel: Parcel) =
                Slot(LocalTime.parse(parcel.readString()), LocalTime.parse(parcel.readString()))

            override fun newArray(size: Int): Array<Slot?> = arrayOfNulls(size)
        }
    }
}
