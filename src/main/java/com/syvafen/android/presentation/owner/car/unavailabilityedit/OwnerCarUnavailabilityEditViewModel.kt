package com.syvafen.android.presentation.owner.car.unavailabilityedit

/**
 * Any mode other than READ_ONLY counts as editable.
 */
fun CarUnavailabilityMode.isReadOnly(): Boolean = this == CarUnavailabilityMode.READ_ONLY
