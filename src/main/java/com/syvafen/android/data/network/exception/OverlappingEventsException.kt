/*
 * Carries the server's localized message and the list of clashing car events for an
 * overlapping-events error, as Gson-mapped fields of an IOException.
 */
package com.syvafen.android.data.network.exception

import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.google.gson.annotations.SerializedName

import java.io.IOException

data class OverlappingEventsException(
        @SerializedName("localized_description")
        val localizedDescription: String? = null,

        @SerializedName("overlapping_events")
        val overlappingEvents: List<CarEvent>? = null
) : IOException()
