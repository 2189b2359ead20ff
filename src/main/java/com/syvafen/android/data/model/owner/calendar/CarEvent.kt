/*
 * Models one rental or unavailability period of a car, read from JSON by Gson and passed between
 * Android components as a Parcelable. writeToParcel and createFromParcel must keep the same field
 * order: id, type name, the two serialized timestamps, then a presence marker before each of the
 * optional driver and reason. The nested corner configurations are plain markers for which ends of
 * an event fall on a given day.
 */
package com.syvafen.android.data.model.owner.calendar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.time.OffsetDateTime

data class CarEvent(
    @SerializedName("id")
    val id: Long,

    @SerializedName("event_type")
    val eventType: CarEventType,

    @SerializedName("starts_at")
    val startDate: OffsetDateTime,

    @SerializedName("ends_at")
    val endDate: OffsetDateTime,

    @SerializedName("driver")
    val driver: Driver? = null,

    @SerializedName("reason")
    val reason: CarUnavailabilityReason? = null
) : Parcelable {

    /**
     * Parcelled as two strings, name then image URL; the reader's !! on the name holds because
     * writeToParcel always writes a non-null name first.
     */
    data class Driver(
        @SerializedName("name")
        val name: String,

        @SerializedName("image_url")
        val imageUrl: String?
    ) : Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(imageUrl)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Driver> {

            override fun createFromParcel(parcel: Parcel) = Driver(
                parcel.readString()!!,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Driver>(size)
        }
    }

    sealed interface CornerConfiguration {

        sealed class Horizontal : CornerConfiguration {
            object None : Horizontal()
            object Start : Horizontal()
            object End : Horizontal()
            object StartEnd : Horizontal()
        }

        sealed class Vertical : CornerConfiguration {
            object None : Vertical()
            object Top : Vertical()
            object Bottom : Vertical()
            object TopBottom : Vertical()
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeLong(id)
            // Enums are stored by constant name and restored with valueOf, so writer and reader
            // must share the same constant names or reading throws.
            writeString(eventType.name)
            // OffsetDateTime is Serializable, so both timestamps go through Java serialization and
            // are cast back on read.
            writeSerializable(startDate)
            writeSerializable(endDate)

            if (driver == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The driver writes its fields inline into the same parcel, and the reader hands
                // that parcel to Driver.CREATOR at exactly this position.
                driver.writeToParcel(out, flags)
            }

            if (reason == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(reason.name)
            }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CarEvent> {

        override fun createFromParcel(parcel: Parcel) = CarEvent(
            parcel.readLong(),
            parcel.readString()!!.let { CarEventType.valueOf(it) },
            parcel.readSerializable() as OffsetDateTime,
            parcel.readSerializable() as OffsetDateTime,
            if (parcel.readInt() == 0) null else Driver.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcel.readString()!!.let { CarUnavailabilityReason.valueOf(it) }
        )

        override fun newArray(size: Int) = arrayOfNulls<CarEvent>(size)
    }
}
