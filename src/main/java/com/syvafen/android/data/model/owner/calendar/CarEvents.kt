/*
 * Holds a car's calendar events together with their time zone, parcelled as the serialized
 * TimeZone followed by an optional list of events.
 */
package com.syvafen.android.data.model.owner.calendar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.TimeZone

data class CarEvents(
    @SerializedName("time_zone")
    val timeZone: TimeZone,

    @SerializedName("events")
    val events: List<CarEvent>?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeSerializable(timeZone)

            // A null list writes only marker 0; otherwise marker 1, the count, then each event in
            // order, e.g. two events write 1, 2, event, event.
            if (events == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(events.size)
                events.forEach { it.writeToParcel(out, flags) }
            }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CarEvents> {
        override fun createFromParcel(parcel: Parcel) = CarEvents(
            parcel.readSerializable() as TimeZone,
            if (parcel.readInt() == 0) null else mutableListOf<CarEvent>().apply {
                // The count read here decides how many CarEvent records are consumed, so it must
                // match the size written by writeToParcel.
                repeat(parcel.readInt()) { add(CarEvent.CREATOR.createFromParcel(parcel)) }
            }
        )
        override fun newArray(size: Int) = arrayOfNulls<CarEvents>(size)
    }
}
