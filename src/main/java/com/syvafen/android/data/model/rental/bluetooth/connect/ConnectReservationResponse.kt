/*
 * Reply that Gson fills with a type and a processed string, both private, so only equals and
 * toString expose them.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

data class ConnectReservationResponse(@SerializedName("type") private val type: String,
                                      @SerializedName("processed") private val processed: String) : ConnectResponse {

    companion object
}
