package com.syvafen.android.domain.rental.bluetooth.vulog

import com.syvafen.android.domain.rental.bluetooth.CarUnitConverter

/**
 * The Vulog box counts the mileage in metres (see `VulogCarStatus`).
 */
class VulogCarUnitConverter : CarUnitConverter {
    override fun convertDistanceToKm(distance: Int): Double = distance / 1000.0
}
