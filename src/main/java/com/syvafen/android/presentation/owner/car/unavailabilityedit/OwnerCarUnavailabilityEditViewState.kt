/*
 * Holds the screen state for adding or editing a car unavailability period, and writes it to and
 * reads it back from an Android Parcel by hand. writeToParcel writes the fields in a fixed order,
 * and the CREATOR's createFromParcel reads them back in that same order. Any field that is added,
 * removed or reordered must change both sides together. Nullable values are preceded by an int
 * presence marker, exceptions, time zone and dates go through Java serialization, and enums are
 * written as their names.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.network.exception.OverlappingEventsException
import com.syvafen.android.utils.DateUtils
import java.time.OffsetDateTime
import java.util.TimeZone
import kotlinx.parcelize.parcelableCreator

/**
 * endDate's default is computed from the startDate argument, so passing only startDate still gives
 * a two-hour span; for example, a startDate of 10:30 gives an endDate of 12:30.
 */
data class OwnerCarUnavailabilityEditViewState(
        val error: Throwable? = null,
        val isLoading: Boolean = false,
        private val value: List<CarEvent>? = null,
        val overlappingEventsException: OverlappingEventsException? = null,
        val carUnavailabilityMode: CarUnavailabilityMode = CarUnavailabilityMode.ADD,
        val carTimeZone: TimeZone = TimeZone.getDefault(),
        private val validationError: Throwable? = null,
        val startDate: OffsetDateTime = DateUtils.run { OffsetDateTime.now().truncatedToNext30Minutes() },
        val endDate: OffsetDateTime = startDate.plusHours(2),
        val isFullDayUnavailability: Boolean = false,
        val reason: CarUnavailabilityReason? = null,
        val isFooterButtonEnabled: Boolean = true,
        val formState: OwnerCarUnavailabilityEditFormState = OwnerCarUnavailabilityEditFormState()
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeSerializable(error)
        writeInt(if (isLoading) 1 else 0)
        val valueNotNull = value
        // A null list writes a single 0. An empty list writes 1 then 0, so it is restored as an
        // empty list rather than null.
        if (valueNotNull == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(valueNotNull.size)
            valueNotNull.forEach { it.writeToParcel(this, flags) }
        }
        writeSerializable(overlappingEventsException)
        // The enum is stored by name and restored with valueOf, so renaming a constant makes
        // restoring previously saved state throw.
        writeString(carUnavailabilityMode.name)
        writeSerializable(carTimeZone)
        writeSerializable(validationError)
        // OffsetDateTime is Serializable, so the whole value, offset included, round-trips without
        // conversion.
        writeSerializable(startDate)
        writeSerializable(endDate)
        writeInt(if (isFullDayUnavailability) 1 else 0)
        val reasonNotNull = reason
        if (reasonNotNull == null) {
            writeInt(0)
        } else {
            writeInt(1)
            dest.writeString(reasonNotNull.name)
        }
        writeInt(if (isFooterButtonEnabled) 1 else 0)
        // formState is written last, and the reader expects it at the very end of this state's
        // data.
        formState.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OwnerCarUnavailabilityEditViewState> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // readSerializable gives null back for a null that was written, which the nullable
                // cast accepts.
                val parcelError = readSerializable() as Throwable?
                val parcelIsLoading = readInt() != 0
                // A non-zero marker precedes the event count when the list is present
                val hasCarEvents = readInt()
                val parcelValue = if (hasCarEvents == 0) {
                    null
                } else {
                    val numberOfCarEvents = readInt()
                    ArrayList<CarEvent>(numberOfCarEvents).apply {
                        repeat(numberOfCarEvents) {
                            add(CarEvent.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
                val parcelOverlappingEventsException = readSerializable() as
                        OverlappingEventsException?
                val parcelCarUnavailabilityMode =
                        CarUnavailabilityMode.valueOf(readString()!!)
                // The cast is non-null because carTimeZone is non-null when written, so a null
                // here would mean the read order has drifted.
                val parcelCarTimeZone = readSerializable() as TimeZone
                val parcelValidationError = readSerializable() as Throwable?
                val parcelStartDate = readSerializable() as OffsetDateTime
                val parcelEndDate = readSerializable() as OffsetDateTime
                val parcelIsFullDayUnavailability = readInt() != 0
                // This mirrors the presence marker written before the reason's name.
                val parcelReason = if (readInt() == 0) {
                    null
                } else {
                    CarUnavailabilityReason.valueOf(readString()!!)
                }
                val parcelIsFooterButtonEnabled = readInt() != 0
                val parcelFormState = parcelableCreator<OwnerCarUnavailabilityEditFormState>()
                        .createFromParcel(parcel)

                // The arguments are positional, so they must stay in the constructor's parameter
                // order.
                OwnerCarUnavailabilityEditViewState(
                        parcelError,
                        parcelIsLoading,
                        parcelValue,
                        parcelOverlappingEventsException,
                        parcelCarUnavailabilityMode,
                        parcelCarTimeZone,
                        parcelValidationError,
                        parcelStartDate,
                        parcelEndDate,
                        parcelIsFullDayUnavailability,
                        parcelReason,
                        parcelIsFooterButtonEnabled,
                        parcelFormState
                )
            }

            // Parcelable.Creator requires a typed array, filled with nulls here.
            override fun newArray(size: Int) = arrayOfNulls<OwnerCarUnavailabilityEditViewState?>(
                    size
            )
        }
    }
}
