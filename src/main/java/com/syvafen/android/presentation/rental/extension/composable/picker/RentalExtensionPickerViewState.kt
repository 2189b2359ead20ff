/*
 * Holds the full UI state of the rental extension date picker and makes it Parcelable by hand.
 * writeToParcel and Creator.createFromParcel form a matched pair over one flat stream. Fields are
 * written and read in the same fixed order, and the nested footer state is appended last. Any
 * field added or reordered must be changed identically in both methods, or every later read lands
 * on the wrong data.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import android.os.Parcel
import android.os.Parcelable

import java.time.OffsetDateTime

data class RentalExtensionPickerViewState(
    val isLoading: Boolean = false,
    val isMaximumEndDateLoading: Boolean = false,
    val isLoadingPreview: Boolean = false,
    val error: Throwable? = null,
    val startDate: OffsetDateTime = OffsetDateTime.now(),
    val endDate: OffsetDateTime = OffsetDateTime.now(),
    val isStartDateEditable: Boolean = true,
    val isEndDateEditable: Boolean = true,
    val canChangeBothStartDateEndDate: Boolean = false,
    val isResetActionVisible: Boolean = false,
    val startDates: List<OffsetDateTime> = listOf(OffsetDateTime.now()),
    val endDates: List<OffsetDateTime> = listOf(OffsetDateTime.now()),
    val unavailableDates: List<OffsetDateTime> = emptyList(),
    val validationError: Throwable? = null,
    val footerButtonState: PickerViewFooterButtonState = PickerViewFooterButtonState()
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Booleans are stored as ints 1 or 0 and read back as "!= 0". Nullable errors and dates go
     * through writeSerializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (isLoading) 1 else 0)
        writeInt(if (isMaximumEndDateLoading) 1 else 0)
        writeInt(if (isLoadingPreview) 1 else 0)
        writeSerializable(error)
        writeSerializable(startDate)
        writeSerializable(endDate)
        writeInt(if (isStartDateEditable) 1 else 0)
        writeInt(if (isEndDateEditable) 1 else 0)
        writeInt(if (canChangeBothStartDateEndDate) 1 else 0)
        writeInt(if (isResetActionVisible) 1 else 0)
        // Each list is written as its size followed by its items. Reading uses List(readInt()),
        // which consumes the size first and then exactly that many entries, so an empty list
        // writes a single 0.
        writeInt(startDates.size)
        startDates.forEach(::writeSerializable)
        writeInt(endDates.size)
        endDates.forEach(::writeSerializable)
        writeInt(unavailableDates.size)
        unavailableDates.forEach(::writeSerializable)
        writeSerializable(validationError)
        // The footer writes itself into the same parcel rather than as a nested Parcelable.
        // createFromParcel reads it back by passing this same source to the footer's CREATOR at
        // the matching final position.
        footerButtonState.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<RentalExtensionPickerViewState> {
        override fun createFromParcel(source: Parcel) = source.run {
            RentalExtensionPickerViewState(
                isLoading = readInt() != 0,
                isMaximumEndDateLoading = readInt() != 0,
                isLoadingPreview = readInt() != 0,
                error = readSerializable() as Throwable?,
                startDate = readSerializable() as OffsetDateTime,
                endDate = readSerializable() as OffsetDateTime,
                isStartDateEditable = readInt() != 0,
                isEndDateEditable = readInt() != 0,
                canChangeBothStartDateEndDate = readInt() != 0,
                isResetActionVisible = readInt() != 0,
                startDates = List(readInt()) { readSerializable() as OffsetDateTime },
                endDates = List(readInt()) { readSerializable() as OffsetDateTime },
                unavailableDates = List(readInt()) { readSerializable() as OffsetDateTime },
                validationError = readSerializable() as Throwable?,
                footerButtonState = PickerViewFooterButtonState.CREATOR.createFromParcel(this)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<RentalExtensionPickerViewState>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RentalExtensionPickerViewState> = Creator()
    }
}
