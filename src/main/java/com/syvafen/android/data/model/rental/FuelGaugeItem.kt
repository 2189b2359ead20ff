/*
 * Carries the fuel level at check-in and the current fuel level, each with a subtitle, as Gson
 * reads them from JSON. The setters are private, so only reflection-based deserialization or this
 * class can fill the fields. equals, hashCode and toString compare and print by all four fields.
 */
package com.syvafen.android.data.model.rental

import com.google.gson.annotations.SerializedName

class FuelGaugeItem {
    @SerializedName("checkin_fuel_level")
    var checkinFuelLevel: Int? = null
        private set

    @SerializedName("checkin_fuel_level_subtitle")
    var checkinFuelLevelSubtitle: String? = null
        private set

    @SerializedName("current_fuel_level")
    var currentFuelLevel: Int? = null
        private set

    @SerializedName("current_fuel_level_subtitle")
    var currentFuelLevelSubtitle: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FuelGaugeItem) return false

        if (checkinFuelLevel != other.checkinFuelLevel) return false
        if (checkinFuelLevelSubtitle != other.checkinFuelLevelSubtitle) return false
        if (currentFuelLevel != other.currentFuelLevel) return false
        if (currentFuelLevelSubtitle != other.currentFuelLevelSubtitle) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the four fields with the usual 31 multiplier, counting null as 0. For example,
        // a check-in level of 50 with the rest null gives 50, 1550, 48050 and finally 1489550.
        var result = checkinFuelLevel ?: 0
        result = 31 * result + (checkinFuelLevelSubtitle?.hashCode() ?: 0)
        result = 31 * result + (currentFuelLevel ?: 0)
        result = 31 * result + (currentFuelLevelSubtitle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FuelGaugeItem(checkinFuelLevel=$checkinFuelLevel, checkinFuelLevelSubtitle=$checkinFuelLevelSubtitle, currentFuelLevel=$currentFuelLevel, currentFuelLevelSubtitle=$currentFuelLevelSubtitle)"
    }
}
