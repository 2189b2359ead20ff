/*
 * ComponentViewFactory implements this interface and passes itself to the views and Compose
 * components it builds, so a subclass of the factory supplies actions by overriding these getters.
 * None of the getters has a backing field, so an override written as a getter is evaluated on
 * every read.
 */
package com.raltatia.cobalt.domain

import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.view.ExpandableView

/**
 * The actions a screen gives to the components it shows, one provider per component kind. A
 * null provider leaves that kind with its default behaviour.
 */
interface ComponentActions {
    /**
     * Typed to BasicItem, so the calls on this provider receive BasicItem values.
     */
    val basicActions: BasicActions<BasicItem>? get() = null
    val buttonActions: ButtonActions? get() = null
    val actionActions: ActionActions? get() = null
    val bannerActions: BannerActions? get() = null
    val infoBannerActions: InfoBannerActions? get() = null
    val infoCardActions: InfoCardActions? get() = null
    val illustratedCardActions: IllustratedCardActions? get() = null
    val detailActions: DetailActions? get() = null
    val detailCollapsibleActions: DetailCollapsibleActions? get() = null
    val locationInfoActions: LocationInfoActions? get() = null
    val userActions: UserActions? get() = null
    val calloutActions: CalloutActions? get() = null
    val carInfoActions: CarInfoActions? get() = null
    val slideshowActions: SlideshowActions? get() = null
    val textActions: TextActions? get() = null
    val checkboxActions: CheckboxActions? get() = null
    val horizontalListActions: HorizontalListActions? get() = null
    val mapActions: MapActions? get() = null
    val bigInfoCardsActions: BigInfoCardsActions? get() = null
    val expandableViewAnalyticsCallback: ExpandableView.AnalyticsCallback? get() = null
}
