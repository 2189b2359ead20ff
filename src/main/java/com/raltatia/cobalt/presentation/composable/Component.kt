/*
 * Maps each server-driven ComponentItem to the composable that draws it. Component switches on
 * item.type, casts item to the model class read for that type and passes along one slice of the
 * caller's ComponentActions. A few types have no composable here; for those, an AndroidView wraps
 * the View that ComponentViewFactory builds. Containers receive the whole actions object instead
 * of one slice.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ActionItem
import com.raltatia.cobalt.model.AddressItem
import com.raltatia.cobalt.model.BannerItem
import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.BigInfoCardsItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.CalloutItem
import com.raltatia.cobalt.model.CarInfoItem
import com.raltatia.cobalt.model.CarSummaryHeaderItem
import com.raltatia.cobalt.model.CarSummaryItem
import com.raltatia.cobalt.model.CheckboxItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.ComponentItem.Type
import com.raltatia.cobalt.model.DetailCollapsibleItem
import com.raltatia.cobalt.model.DetailItem
import com.raltatia.cobalt.model.HeaderItem
import com.raltatia.cobalt.model.HighlightsItem
import com.raltatia.cobalt.model.HorizontalListItem
import com.raltatia.cobalt.model.IllustratedCardItem
import com.raltatia.cobalt.model.InfoBannerItem
import com.raltatia.cobalt.model.InfoCardItem
import com.raltatia.cobalt.model.InfoCardItems
import com.raltatia.cobalt.model.LocationInfoItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.model.NoteTitledItem
import com.raltatia.cobalt.model.RatingItem
import com.raltatia.cobalt.model.RentalDatesItem
import com.raltatia.cobalt.model.RentalSummaryItem
import com.raltatia.cobalt.model.ReviewScoreItem
import com.raltatia.cobalt.model.SectionTextItem
import com.raltatia.cobalt.model.SlideShowItem
import com.raltatia.cobalt.model.StackItem
import com.raltatia.cobalt.model.TextItem
import com.raltatia.cobalt.model.UserItem

/**
 * Shows one server-driven component: the composable of its type, given the matching actions of
 * [actions]. The types drawn only as Views (expandable, flash, header_big, message) are shown by
 * their View.
 */
@Composable
fun Component(
    modifier: Modifier = Modifier,
    item: ComponentItem,
    actions: ComponentActions? = null,
) {
    // Each branch casts item to the class its type is read as. A type paired with a different
    // class throws ClassCastException. When actions is null, every actions argument passed below
    // is null as well.
    when (item.type) {
        // ACTION and ACTION_DESTRUCTIVE share one composable and one cast. Action receives the
        // item itself, so it can read item.type.
        Type.ACTION, Type.ACTION_DESTRUCTIVE -> Action(modifier, item as ActionItem, actions?.actionActions)
        Type.ADDRESS -> Address(modifier, item as AddressItem)
        Type.BANNER -> Banner(modifier, item as BannerItem, actions?.bannerActions)
        // The BASIC through BASIC_BADGED branches all read BasicItem and share basicActions, but
        // each one draws with its own composable.
        Type.BASIC -> Basic(modifier, item as BasicItem, actions?.basicActions)
        Type.BASIC_SUBTITLED -> BasicSubtitled(modifier, item as BasicItem, actions?.basicActions)
        Type.BASIC_SUBTITLED_STATE -> BasicSubtitledState(modifier, item as BasicItem, actions?.basicActions)
        Type.BASIC_LOADING -> BasicLoading(modifier, item as BasicItem, actions?.basicActions)
        Type.BASIC_BADGED -> BasicBadged(modifier, item as BasicItem, actions?.basicActions)
        Type.BASIC_DESCRIPTION -> BasicDescription(modifier, item as BasicDescriptionItem)
        Type.BIG_INFO_CARDS -> BigInfoCards(item as BigInfoCardsItem, actions?.bigInfoCardsActions)
        Type.BUTTON_PRIMARY, Type.BUTTON_SECONDARY -> Button(modifier, item as ButtonItem, actions?.buttonActions)
        Type.CALLOUT -> Callout(modifier, item as CalloutItem, actions?.calloutActions)
        Type.CAR_INFO -> CarInfo(modifier, item as CarInfoItem, actions?.carInfoActions)
        Type.CAR_SUMMARY -> CarSummary(modifier, item as CarSummaryItem)
        Type.CAR_SUMMARY_HEADER -> CarSummaryHeader(modifier, item as CarSummaryHeaderItem)
        Type.CHECKBOX -> Checkbox(modifier, item as CheckboxItem, actions?.checkboxActions)
        Type.DETAIL -> Detail(modifier, item as DetailItem, actions?.detailActions)
        Type.DETAIL_COLLAPSIBLE -> DetailCollapsible(modifier, item as DetailCollapsibleItem, actions?.detailCollapsibleActions)
        Type.HEADER -> Header(modifier, item as HeaderItem)
        Type.HIGHLIGHTS -> Highlights(modifier, item as HighlightsItem)
        // HorizontalList and Stack get the full ComponentActions because their items are
        // ComponentItems of any type, which no single slice would cover.
        Type.HORIZONTAL_LIST -> HorizontalList(modifier, item as HorizontalListItem, actions)
        Type.ILLUSTRATED_CARD -> IllustratedCard(modifier, item as IllustratedCardItem, actions?.illustratedCardActions)
        Type.INFO_CARDS -> InfoCards(modifier, item as InfoCardItems, actions?.infoCardActions)
        Type.INFO_CARD -> InfoCard(modifier, item as InfoCardItem, actions?.infoCardActions)
        Type.INFO_BANNER -> InfoBanner(modifier, item as InfoBannerItem, actions?.infoBannerActions)
        // INSURANCE_INFO also reads BasicItem, but no actions are passed, so it gets no action
        // callbacks from here.
        Type.INSURANCE_INFO -> InsuranceInfo(modifier, item as BasicItem)
        Type.LOCATION_INFO -> LocationInfo(modifier, item as LocationInfoItem, actions?.locationInfoActions)
        Type.MAP -> Map(modifier, item as MapItem, actions?.mapActions)
        Type.NOTE -> Note(modifier, item as NoteItem)
        Type.NOTE_TITLED -> NoteTitled(modifier, item as NoteTitledItem)
        Type.RENTAL_DATES -> RentalDates(modifier, item as RentalDatesItem)
        Type.RENTAL_SUMMARY -> RentalSummary(modifier, item as RentalSummaryItem)
        // REVIEW_SCORE pulls average and count out of ReviewScoreItem and draws them with Rating's
        // named-parameter overload. RATING passes its whole RatingItem instead.
        Type.REVIEW_SCORE -> (item as ReviewScoreItem).let {
            Rating(modifier = modifier, rating = it.average, ratingCount = it.count)
        }
        Type.USER -> User(modifier, item as UserItem, actions?.userActions)
        // Section headers and footers share SectionTextItem. When text is null, let is skipped and
        // nothing is drawn.
        Type.SECTION_HEADER -> (item as SectionTextItem).text?.let { SectionTitle(modifier = modifier, title = it) }
        Type.SECTION_FOOTER -> (item as SectionTextItem).text?.let { SectionFooter(modifier = modifier, footer = it) }
        Type.STACK -> Stack(modifier, item as StackItem, actions)
        Type.SLIDESHOW -> Slideshow(modifier, item as SlideShowItem, actions?.slideshowActions)
        Type.TEXT -> TextView(modifier, item as TextItem, actions?.textActions)
        Type.RATING -> Rating(modifier, item as RatingItem)
        // The factory runs only when the view is first created, and no update lambda is given, so
        // the View is never refreshed in place. Keying on item (data-class equality) means a
        // changed item, such as a FlashItem whose message differs, drops the old View and builds a
        // new one.
        Type.EXPANDABLE, Type.FLASH, Type.HEADER_BIG, Type.MESSAGE -> key(item) {
            AndroidView(
                modifier = modifier,
                factory = { context -> ComponentViewFactory(context).createView(item) },
            )
        }
    }
}
