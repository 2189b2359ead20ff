package com.syvafen.android.data.model.search

import com.google.gson.annotations.SerializedName

/** Whether a car (or any car) can be requested for the dates asked about. */
data class CarAvailabilityResponse(
    @SerializedName("available") val isAvailable: Boolean? = null
)
