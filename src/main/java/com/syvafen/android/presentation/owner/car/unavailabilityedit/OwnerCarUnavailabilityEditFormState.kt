/*
 * Parcelable form flags, all false by default; the view model replaces the whole object, so
 * setting one checked flag clears every other flag.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OwnerCarUnavailabilityEditFormState(
    val isStartDateChecked: Boolean = false,
    val isEndDateChecked: Boolean = false,
    val isStartHourChecked: Boolean = false,
    val isEndHourChecked: Boolean = false,
    val areDatesConflicting: Boolean = false,
    val hasChanges: Boolean = false
) : Parcelable
