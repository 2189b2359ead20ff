package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

/**
 * Asks the box for the readings named (answered by a "stats_ack", [ConnectStatsResponse]).
 */
data class ConnectStatsRequest(
    @SerializedName("stats")
    val stats: List<ConnectStatRequestType>,
) : ConnectPayload {

    @SerializedName("type")
    private val type = "stats"
}
