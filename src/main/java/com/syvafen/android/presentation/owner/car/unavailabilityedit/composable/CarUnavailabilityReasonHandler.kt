/*
 * Passes each reason it receives, unchanged, to the callback it was built with.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason

internal class CarUnavailabilityReasonHandler(
    private val setCarUnavailabilityReason: (CarUnavailabilityReason) -> Unit,
) : (CarUnavailabilityReason) -> Unit {
    override fun invoke(it: CarUnavailabilityReason) {
        setCarUnavailabilityReason(it)
    }
}
