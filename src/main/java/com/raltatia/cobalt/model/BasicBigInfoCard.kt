package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IllustrationNameJsonAdapter

/** A big info card with an illustration over its title and text. */
@Parcelize
data class BasicBigInfoCard(
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("title") override val title: String = "",
    @SerializedName("text") override val text: String? = null,
    @SerializedName("type") override val type: BigInfoCardItem.Type = BigInfoCardItem.Type.BIG_INFO_CARD_BASIC,
    @SerializedName("page_title") override val pageTitle: String? = null,
    @JsonAdapter(IllustrationNameJsonAdapter::class)
    @SerializedName("illustration_name") val illustrationResId: Int? = null,
    @SerializedName("illustration_url") val illustrationUrl: String? = null,
    @SerializedName("note") val note: NoteItem? = null,
) : BigInfoCardItem
