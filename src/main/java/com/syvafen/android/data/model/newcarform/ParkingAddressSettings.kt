package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import com.raltatia.cobalt.model.MapItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The parking address steps (standard, public, private): the country addresses are searched in,
 * whether the owner is in the US, and how the car's place is drawn on the map.
 */
@Parcelize
data class ParkingAddressSettings(
    @SerializedName("registration_country") val registrationCountry: String,
    @SerializedName("us_owner") val usOwner: Boolean = false,
    @SerializedName("map_markers_style") val mapMarkersStyle: MapItem.Marker.Style? = null
) : StepSettings
