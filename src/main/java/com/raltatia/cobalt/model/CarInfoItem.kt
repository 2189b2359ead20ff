package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IconNameJsonAdapter

/** A car's title, description, ratings and price; the price opens its details. */
@Parcelize
data class CarInfoItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.CAR_INFO,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName("description_icon_name") val descriptionIconResId: Int? = null,
    @SerializedName("ratings") val ratings: Ratings? = null,
    @SerializedName("info_price_title") val infoPriceTitle: String? = null,
    @SerializedName("info_price_subtitle") val infoPriceSubtitle: String? = null,
    @SerializedName("pricing_details") val pricingDetails: SectionList? = null,
) : ComponentItem
