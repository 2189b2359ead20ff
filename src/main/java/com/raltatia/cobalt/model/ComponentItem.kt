/*
 * Describes list components that are decoded from JSON and passed around as Parcelables. Each
 * component exposes an optional identifier, its Type and an optional list of state strings. The
 * nested Type enum ties three things together for each kind of component: the wire name Gson
 * matches through @SerializedName, the Kotlin class that carries its data, and the layout resource
 * used to show it. The mapping is many-to-one both ways, so only the Type constant identifies a
 * component: BASIC, BASIC_SUBTITLED and INSURANCE_INFO all carry a BasicItem but have different
 * layouts, while BASIC, CALLOUT and RATING all share layout_compose.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import androidx.annotation.LayoutRes
import com.raltatia.cobalt.R
import com.google.gson.annotations.SerializedName
import kotlin.reflect.KClass

/**
 * Because the interface is sealed, only classes in this module and package can implement it.
 * Because it extends Parcelable, every implementation can be written to a Parcel. Each itemClass
 * named in Type has to be one of these subtypes, since it is typed KClass<out ComponentItem>.
 */
sealed interface ComponentItem : Parcelable {
    /**
     * Nullable, so code using an item must cope with a component that has no identifier; nothing
     * in this file requires identifiers to be unique.
     */
    val identifier: String?
    val type: Type
    /**
     * Null and an empty list are distinct values here, so code reading states must handle both.
     */
    val states: List<String>?

    enum class Type(
        val itemClass: KClass<out ComponentItem>,
        @LayoutRes val layoutResId: Int
    ) {
        // Gson reads and writes the @SerializedName strings, not the constant names, so renaming a
        // constant keeps the JSON format while editing a string changes it. Gson's default enum
        // adapter yields null for a string that matches no entry. A new component kind needs a
        // constant whose itemClass is a ComponentItem subtype and whose layoutResId is a layout.
        // Entries may reuse a class: ACTION and ACTION_DESTRUCTIVE both use ActionItem with
        // different layouts, and SECTION_HEADER and SECTION_FOOTER both use SectionTextItem.
        @SerializedName("action") ACTION(ActionItem::class, R.layout.layout_action),
        @SerializedName("action_destructive") ACTION_DESTRUCTIVE(
            ActionItem::class,
            R.layout.layout_action_destructive
        ),
        @SerializedName("address") ADDRESS(AddressItem::class, R.layout.layout_address),
        @SerializedName("banner") BANNER(BannerItem::class, R.layout.layout_banner),
        @SerializedName("basic") BASIC(BasicItem::class, R.layout.layout_compose),
        @SerializedName("basic_subtitled") BASIC_SUBTITLED(
            BasicItem::class, R.layout.layout_basic_subtitled
        ),
        @SerializedName("basic_subtitled_state") BASIC_SUBTITLED_STATE(
            BasicItem::class, R.layout.layout_basic_subtitled_state
        ),
        @SerializedName("basic_loading") BASIC_LOADING(
            BasicItem::class, R.layout.layout_basic_loading
        ),
        @SerializedName("basic_badged") BASIC_BADGED(
            BasicItem::class, R.layout.layout_basic_badged
        ),
        @SerializedName("basic_description") BASIC_DESCRIPTION(
            BasicDescriptionItem::class, R.layout.layout_basic_description
        ),
        @SerializedName("big_info_cards") BIG_INFO_CARDS(
            BigInfoCardsItem::class, R.layout.layout_big_info_card
        ),
        @SerializedName("button_primary") BUTTON_PRIMARY(
            ButtonItem::class, R.layout.layout_button
        ),
        @SerializedName("button_secondary") BUTTON_SECONDARY(
            ButtonItem::class, R.layout.layout_button_secondary
        ),
        @SerializedName("callout") CALLOUT(CalloutItem::class, R.layout.layout_compose),
        @SerializedName("car_info") CAR_INFO(CarInfoItem::class, R.layout.layout_car_info),
        @SerializedName("car_summary") CAR_SUMMARY(
            CarSummaryItem::class, R.layout.layout_car_summary
        ),
        @SerializedName("car_summary_header") CAR_SUMMARY_HEADER(
            CarSummaryHeaderItem::class,
            R.layout.layout_car_summary_header
        ),
        @SerializedName("checkbox") CHECKBOX(CheckboxItem::class, R.layout.layout_checkbox),
        @SerializedName("detail") DETAIL(DetailItem::class, R.layout.layout_compose),
        @SerializedName("detail_collapsible") DETAIL_COLLAPSIBLE(
            DetailCollapsibleItem::class, R.layout.layout_compose
        ),
        @SerializedName("expandable") EXPANDABLE(
            ExpandableItem::class, R.layout.layout_expandable
        ),
        @SerializedName("flash") FLASH(FlashItem::class, R.layout.layout_flash),
        @SerializedName("header_big") HEADER_BIG(BigHeaderItem::class, R.layout.layout_header_big),
        @SerializedName("header") HEADER(HeaderItem::class, R.layout.layout_header),
        @SerializedName("highlights") HIGHLIGHTS(
            HighlightsItem::class, R.layout.layout_highlights
        ),
        @SerializedName("horizontal_list") HORIZONTAL_LIST(
            HorizontalListItem::class, R.layout.layout_compose
        ),
        @SerializedName("illustrated_card") ILLUSTRATED_CARD(
            IllustratedCardItem::class, R.layout.layout_illustrated_card
        ),

        @SerializedName("info_cards") INFO_CARDS(InfoCardItems::class, R.layout.layout_compose),
        @SerializedName("info_card") INFO_CARD(InfoCardItem::class, R.layout.layout_compose),

        @SerializedName("info_banner") INFO_BANNER(InfoBannerItem::class, R.layout.layout_compose),
        @SerializedName("insurance_info") INSURANCE_INFO(
            BasicItem::class, R.layout.layout_basic_insurance_info
        ),
        @SerializedName("location_info") LOCATION_INFO(
            LocationInfoItem::class, R.layout.layout_location_info
        ),
        @SerializedName("map") MAP(MapItem::class, R.layout.layout_map),
        @SerializedName("message") MESSAGE(MessageItem::class, R.layout.layout_message),
        @SerializedName("note") NOTE(NoteItem::class, R.layout.layout_note),
        @SerializedName("note_titled") NOTE_TITLED(
            NoteTitledItem::class, R.layout.layout_note_titled
        ),
        @SerializedName("rental_dates") RENTAL_DATES(
            RentalDatesItem::class, R.layout.layout_rental_dates
        ),
        @SerializedName("rental_summary") RENTAL_SUMMARY(
            RentalSummaryItem::class, R.layout.layout_compose
        ),
        @SerializedName("review_score") REVIEW_SCORE(
            ReviewScoreItem::class, R.layout.layout_review_score
        ),

        @SerializedName("user") USER(UserItem::class, R.layout.layout_user),
        @SerializedName("section_header") SECTION_HEADER(
            SectionTextItem::class,
            R.layout.layout_section_header
        ),
        @SerializedName("section_footer") SECTION_FOOTER(
            SectionTextItem::class,
            R.layout.layout_section_footer
        ),
        @SerializedName("stack") STACK(StackItem::class, R.layout.layout_stack),
        @SerializedName("slideshow") SLIDESHOW(SlideShowItem::class, R.layout.layout_slide_show),
        @SerializedName("text") TEXT(TextItem::class, R.layout.layout_text),
        @SerializedName("rating") RATING(RatingItem::class, R.layout.layout_compose)
    }
}
