/*
 * Defines the shared contract for list items: each one is Parcelable and has a Type and an
 * optional identifier. The Type enum ties each JSON type string, read through Gson's
 * SerializedName, to a Kotlin class through clazz, so a parsed type leads to the class meant to
 * hold that item.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.reflect.KClass

/**
 * Standard item.
 */
interface GenericItem : Parcelable {

    /**
     * This is nullable here, yet every implementation shown overrides it as non-null and writes
     * type.name when parcelled.
     */
    val type: Type?
    val identifier: String?

    /**
     * Available item types.
     */
    enum class Type(val clazz: KClass<out GenericItem>) {
        // Some constants share a class: BASIC_SUBTITLED, BASIC, BASIC_LOADING and INSURANCE_INFO
        // all map to BasicItem, and ACTION and ACTION_DESTRUCTIVE both map to ActionItem. The
        // class alone therefore does not tell you the type.
        @SerializedName("header_big") HEADER_BIG(BigHeaderItem::class),
        @SerializedName("basic_subtitled") BASIC_SUBTITLED(BasicItem::class),
        @SerializedName("detail") DETAIL(DetailItem::class),
        @SerializedName("car_info") CAR_INFO(CarInfoItem::class),
        @SerializedName("user") USER(UserItem::class),
        @SerializedName("expandable") EXPANDABLE(ExpandableItem::class),
        @SerializedName("slideshow") SLIDESHOW(SlideShowItem::class),
        @SerializedName("basic") BASIC(BasicItem::class),
        @SerializedName("basic_loading") BASIC_LOADING(BasicItem::class),
        @SerializedName("location_info") LOCATION_INFO(LocationInfoItem::class),
        @SerializedName("insurance_info") INSURANCE_INFO(BasicItem::class),
        @SerializedName("highlights") HIGHLIGHTS(HighlightsItem::class),
        @SerializedName("detail_collapsible") DETAIL_COLLAPSIBLE(DetailCollapsibleItem::class),
        @SerializedName("car_summary") CAR_SUMMARY(CarSummaryItem::class),
        @SerializedName("rental_dates") RENTAL_DATES(RentalDatesItem::class),
        @SerializedName("map") MAP(MapItem::class),
        @SerializedName("address") ADDRESS(AddressItem::class),
        @SerializedName("note") NOTE(NoteItem::class),
        @SerializedName("message") MESSAGE(MessageItem::class),
        @SerializedName("action") ACTION(ActionItem::class),
        @SerializedName("action_destructive") ACTION_DESTRUCTIVE(ActionItem::class),
        @SerializedName("button_primary") BUTTON_PRIMARY(ButtonItem::class),
        @SerializedName("flash") FLASH(FlashItem::class)
    }
}
