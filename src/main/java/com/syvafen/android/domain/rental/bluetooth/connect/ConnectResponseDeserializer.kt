/*
 * Picks the concrete ConnectResponse subclass from the JSON "type" string and has Gson deserialize
 * the same element into it. The four key and reservation acknowledgements share
 * ConnectReservationResponse, and any other type raises JsonParseException.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectCommandResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectErrorResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectReservationResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectStatsResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

internal class ConnectResponseDeserializer : JsonDeserializer<ConnectResponse> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ConnectResponse {
        // Get the "type" element from the parsed JSON
        val type = json.asJsonObject["type"].asString
        return when (type) {
            "stats_ack" -> {
                // The adapter is registered for ConnectResponse only, so deserializing as the
                // subclass uses Gson's default handling and does not call back into this method.
                context.deserialize<ConnectStatsResponse>(
                    json,
                    ConnectStatsResponse::class.java
                )
            }
            "command_v2_ack" -> {
                context.deserialize<ConnectCommandResponse>(
                    json,
                    ConnectCommandResponse::class.java
                )
            }

            "owner_key_ack",
            "installer_key_ack",
            "reservation_ack",
            "fleet_key_ack", -> {
                context.deserialize<ConnectReservationResponse>(
                    json,
                    ConnectReservationResponse::class.java
                )
            }

            "error" -> {
                context.deserialize<ConnectErrorResponse>(
                    json,
                    ConnectErrorResponse::class.java
                )
            }

            else -> {
                // Throwing instead of returning null makes an unrecognised type reach the caller
                // of Gson.fromJson as a parse error.
                throw JsonParseException("Unknown Response Type: '$type'")
            }
        }
    }
}
