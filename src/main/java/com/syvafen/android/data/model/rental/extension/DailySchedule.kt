/*
 * Describes one weekday's availability: its day, its AvailabilityType and an optional list of Slot
 * values, parsed by Gson and carried through Parcels. Enums travel as their names, and the slot
 * list is written as a presence flag, then a count, then each Slot in order. CREATOR reads them
 * back in that same sequence.
 */
package com.syvafen.android.data.model.rental.extension

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.time.DayOfWeek
import java.util.ArrayList

data class DailySchedule(
    @SerializedName("weekday") val weekday: DayOfWeek,
    @SerializedName("type") val type: AvailabilityType,
    @SerializedName("slots") val slots: List<Slot>?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DailySchedule> {
        override fun createFromParcel(parcel: Parcel): DailySchedule {
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            return DailySchedule(
                weekday = parcel.readString()!!.let { DayOfWeek.valueOf(it) },
                type = parcel.readString()!!.let { AvailabilityType.valueOf(it) },
                slots = when (parcel.readInt() != 0) {
                    false -> null
                    true -> {
                        val size = parcel.readInt()
                        ArrayList<Slot>(size).apply {
                            for (i in 0 until size) {
                                add(Slot.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<DailySchedule?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // WARNING: if you change the method below, be sure to change the CREATOR accordingly
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(weekday.name)
        out.writeString(type.name)

        // The flag keeps null apart from empty: null writes just 0, while an empty list writes 1
        // then 0.
        when (slots) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeInt(slots.size)
                // Each Slot writes itself with the same flags, in list order.
                slots.forEach { it.writeToParcel(out, flags) }
            }
        }
    }
}
