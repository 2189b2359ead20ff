package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName
import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.OnOff

/**
 * The readings a "stats" request asked for; a reading not asked for, or that the car does not
 * give, stays null. The odometer is in metres (see `ConnectCarUnitConverter`), the fuel in
 * percent, the battery in volts, the GPS time in seconds since the epoch.
 */
data class ConnectStatsResponse(
    @SerializedName("type")
    private val type: String,
    @SerializedName("fuel")
    val fuel: Int? = null,
    @SerializedName("battery")
    val battery: Float? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("odometer")
    val odometer: Int? = null,
    @SerializedName("lock_state")
    val lockState: LockUnlocked? = null,
    @SerializedName("starter_state")
    val starterState: StarterState? = null,
    @SerializedName("ignition_state")
    val ignitionState: OnOff? = null,
    @SerializedName("gps")
    val gps: Gps? = null,
) : ConnectResponse {

    enum class StarterState {
        @SerializedName("enabled")
        ENABLED,
        @SerializedName("disabled")
        DISABLED,
    }

    data class Gps(
        @SerializedName("latitude")
        val latitude: Double?,
        @SerializedName("longitude")
        val longitude: Double?,
        @SerializedName("timestamp")
        val timestamp: Long?,
    )
}
