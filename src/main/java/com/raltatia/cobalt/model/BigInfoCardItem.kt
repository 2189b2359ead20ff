package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

/** One card of a big_info_cards component; its type tells which class it is. */
interface BigInfoCardItem : Parcelable {
    val identifier: String?
    val title: String
    val text: String?
    val type: Type
    val pageTitle: String?

    /** [cardClass] is the class a card of this type is read as. */
    enum class Type(val cardClass: KClass<out BigInfoCardItem>) {
        @SerializedName("big_info_card_map") BIG_INFO_CARD_MAP(MapBigInfoCard::class),
        @SerializedName("big_info_card_basic") BIG_INFO_CARD_BASIC(BasicBigInfoCard::class),
    }
}
