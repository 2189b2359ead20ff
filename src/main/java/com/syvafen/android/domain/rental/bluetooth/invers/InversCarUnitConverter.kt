package com.syvafen.android.domain.rental.bluetooth.invers

import com.syvafen.android.domain.rental.bluetooth.CarUnitConverter

/**
 * The Invers box counts the mileage in kilometres (see `InversCarDriving`).
 */
class InversCarUnitConverter : CarUnitConverter {
    override fun convertDistanceToKm(distance: Int): Double = distance.toDouble()
}
