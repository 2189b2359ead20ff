/*
 * Three modes for the unavailability editor; READ_ONLY disables editing and the footer button.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

enum class CarUnavailabilityMode {
    ADD,
    EDIT,
    READ_ONLY
}
