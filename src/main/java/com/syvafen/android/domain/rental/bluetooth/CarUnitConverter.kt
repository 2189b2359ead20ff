package com.syvafen.android.domain.rental.bluetooth

/**
 * Turns the readings of a car box into the app's units.
 */
interface CarUnitConverter {

    fun convertDistanceToKm(distance: Int): Double
}
