/*
 * Distinguishes rental events from unavailability periods, mapped from JSON event_type values.
 */
package com.syvafen.android.data.model.owner.calendar

import com.google.gson.annotations.SerializedName

enum class CarEventType {
    @SerializedName("unavailability")
    UNAVAILABILITY,

    @SerializedName("rental")
    RENTAL
}
