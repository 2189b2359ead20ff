package com.syvafen.android.domain.rental.bluetooth.connect

import com.syvafen.android.domain.rental.bluetooth.CarUnitConverter

class ConnectCarUnitConverter : CarUnitConverter {
    /**
     * Dividing by 1000.0 rather than 1000 keeps the fraction: 2500 gives 2.5.
     */
    override fun convertDistanceToKm(distance: Int): Double {
        // transform data which is in meters into km.
        return distance / 1000.0
    }
}
