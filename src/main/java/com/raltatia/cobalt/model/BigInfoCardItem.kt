package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One card of a big_info_cards component; its type tells which class it is. */
interface BigInfoCardItem : Parcelable {
    val identifier: String?
    val title: String
    val text: String?
    val type: Type
    val pageTitle: String?

    enum class Type {
        @SerializedName("big_info_card_map") BIG_INFO_CARD_MAP,
        @SerializedName("big_info_card_basic") BIG_INFO_CARD_BASIC,
    }
}
