/*
 * Each interface groups the callbacks of one component kind and gives every method a body, so a
 * screen implements only the calls it cares about, and ComponentActions hands the provider to the
 * views. Methods that return ActionType let the screen choose default, passthrough or override for
 * that click. Methods that return Unit or Boolean only notify or answer a question, and have no
 * default behaviour to skip.
 */
package com.raltatia.cobalt.domain

import com.raltatia.cobalt.model.ActionItem
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BannerItem
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.BigInfoCardsItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.CalloutItem
import com.raltatia.cobalt.model.CarInfoItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.DetailCollapsibleItem
import com.raltatia.cobalt.model.DetailItem
import com.raltatia.cobalt.model.HorizontalListItem
import com.raltatia.cobalt.model.IllustratedCardItem
import com.raltatia.cobalt.model.InfoBannerItem
import com.raltatia.cobalt.model.InfoCardItem
import com.raltatia.cobalt.model.LocationInfoItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.model.TextItem
import com.raltatia.cobalt.model.UserItem
import android.view.View

/*
 * Per-component actions a screen may give. Every member answers the default behaviour
 * ([ActionType.Default], or nothing) unless the screen overrides it.
 */

interface BasicActions<T : ComponentItem> {
    /**
     * Generic over the item type; ComponentActions exposes it as BasicActions<BasicItem>, so each
     * of the three calls receives the clicked BasicItem.
     */
    fun onClick(item: T): ActionType = ActionType.Default
    fun onAlertPositiveClick(item: T): ActionType = ActionType.Default
    fun onAlertNegativeClick(item: T): ActionType = ActionType.Default
}

interface ButtonActions {
    fun onClick(item: ButtonItem): ActionType = ActionType.Default
    /**
     * The alert callbacks take the Alert that was shown, not the ButtonItem, so a screen handling
     * the alerts of several buttons tells them apart by the alert.
     */
    fun onAlertPositiveClick(item: Alert): ActionType = ActionType.Default
    fun onAlertNegativeClick(item: Alert): ActionType = ActionType.Default
}

interface ActionActions {
    fun onClick(item: ActionItem): ActionType = ActionType.Default
}

interface BannerActions {
    fun onClick(item: BannerItem): ActionType = ActionType.Default
}

interface InfoBannerActions {
    fun onClick(item: InfoBannerItem): ActionType = ActionType.Default
}

interface InfoCardActions {
    fun onClick(item: InfoCardItem): ActionType = ActionType.Default
}

interface IllustratedCardActions {
    fun onClick(item: IllustratedCardItem): ActionType = ActionType.Default
}

interface DetailActions {
    fun onClick(item: DetailItem): ActionType = ActionType.Default
}

interface DetailCollapsibleActions {
    fun onClick(item: DetailCollapsibleItem): ActionType = ActionType.Default
}

interface LocationInfoActions {
    fun onClick(item: LocationInfoItem): ActionType = ActionType.Default
}

interface UserActions {
    fun onClick(item: UserItem): ActionType = ActionType.Default
}

interface CalloutActions {
    fun onClick(item: CalloutItem): ActionType = ActionType.Default
    /**
     * Returning ActionType lets a screen run its own dismissal alongside, or instead of, the
     * callout's default one.
     */
    fun onDismiss(item: CalloutItem): ActionType = ActionType.Default
}

interface CarInfoActions {
    fun onReviewClick(item: CarInfoItem): ActionType = ActionType.Default
    fun onPriceDetailClick(item: CarInfoItem): ActionType = ActionType.Default
}

interface SlideshowActions {
    /**
     * Receives only the index of the tapped photo, not an item.
     */
    fun onCarPhotosClick(position: Int): ActionType = ActionType.Default
}

interface TextActions {
    fun onExpandClick(item: TextItem? = null) {}
}

interface CheckboxActions {
    /**
     * Only the new checked value is passed, with no item.
     */
    fun onCheckedChange(checked: Boolean) {}
}

interface HorizontalListActions {
    fun onScroll(item: HorizontalListItem) {}
}

/**
 * Map components: the map's click, the retry of a failed location refresh and the error shown
 * when the location is not up to date.
 */
interface MapActions {
    fun onMapClick(item: MapItem? = null): ActionType = ActionType.Default
    fun onRefreshClick() {}
    /**
     * mapView defaults to null, so a caller may report the error without the map's View.
     */
    fun onNotUpToDateError(mapView: View? = null) {}
    fun isTooManyAttempts(): Boolean = false
}

interface BigInfoCardsActions {
    /**
     * Gets both the cards component and the card inside it that was tapped; it returns Unit, so
     * the screen is only told of the click and cannot replace any behaviour.
     */
    fun onClick(item: BigInfoCardsItem, card: BigInfoCardItem) {}
    fun onRefreshClick() {}
    fun onNotUpToDateError() {}
    fun isTooManyAttempts(): Boolean = false
}

/**
 * Actions of address components; the address opens its itinerary by itself.
 */
interface AddressActions
