package com.syvafen.android.data.model.rental

import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.NoteItem
import com.google.gson.annotations.SerializedName

/** The live fuel page of a rental: the gauge (fuel at check-in and now), then an optional note and two descriptions. */
data class LiveFuelResponse(
    @SerializedName("title") val title: String? = null,
    @SerializedName("fuel_gauge_item") val fuelGaugeItem: FuelGaugeItem,
    @SerializedName("note_item") val noteItem: NoteItem? = null,
    @SerializedName("basic_description_item_1") val basicDescriptionItem1: BasicDescriptionItem? = null,
    @SerializedName("basic_description_item_2") val basicDescriptionItem2: BasicDescriptionItem? = null
)
