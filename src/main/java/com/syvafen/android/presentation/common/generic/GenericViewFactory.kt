/*
 * Turns generic section and item models into Android views and puts them into a container.
 * inflateGenericSectionList clears the container and adds one GenericSectionLayout per section,
 * passing this factory into each layout. buildViews appends views for a flat item list, sending
 * each item to the buildView overload that matches its runtime type. The container last passed to
 * either entry point is stored and used as the parent when layouts are inflated. The builders are
 * open so a subclass can replace single views, and the optional analytics callbacks and Lifecycle
 * are handed on to the views that take them.
 */
package com.syvafen.android.presentation.common.generic

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syvafen.android.R
import com.syvafen.android.activity.car.CarPhotosSlideShowActivity
import com.syvafen.android.data.model.common.GenericSection
import com.syvafen.android.data.model.common.GenericSectionList
import com.syvafen.android.data.model.common.items.ActionItem
import com.syvafen.android.data.model.common.items.AddressItem
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.BigHeaderItem
import com.syvafen.android.data.model.common.items.ButtonItem
import com.syvafen.android.data.model.common.items.CarInfoItem
import com.syvafen.android.data.model.common.items.CarSummaryItem
import com.syvafen.android.data.model.common.items.DetailCollapsibleItem
import com.syvafen.android.data.model.common.items.DetailItem
import com.syvafen.android.data.model.common.items.ExpandableItem
import com.syvafen.android.data.model.common.items.FlashItem
import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.data.model.common.items.HighlightsItem
import com.syvafen.android.data.model.common.items.LocationInfoItem
import com.syvafen.android.data.model.common.items.MapItem
import com.syvafen.android.data.model.common.items.MessageItem
import com.syvafen.android.data.model.common.items.NoteItem
import com.syvafen.android.data.model.common.items.RentalDatesItem
import com.syvafen.android.data.model.common.items.SlideShowItem
import com.syvafen.android.data.model.common.items.UserItem
import com.syvafen.android.presentation.car.view.CarInfoView
import com.syvafen.android.presentation.car.view.TechnicalFeatureView
import com.syvafen.android.presentation.common.ActionView
import com.syvafen.android.presentation.common.AddressView
import com.syvafen.android.presentation.common.BasicItemView
import com.syvafen.android.presentation.common.BigHeaderView
import com.syvafen.android.presentation.common.ButtonView
import com.syvafen.android.presentation.common.CarSummaryView
import com.syvafen.android.presentation.common.ChipGroupItemView
import com.syvafen.android.presentation.common.DetailCollapsibleItemView
import com.syvafen.android.presentation.common.DetailItemView
import com.syvafen.android.presentation.common.ExpandableItemView
import com.syvafen.android.presentation.common.FlashView
import com.syvafen.android.presentation.common.GenericSectionLayout
import com.syvafen.android.presentation.common.LocationInfoItemView
import com.syvafen.android.presentation.common.MapView
import com.syvafen.android.presentation.common.MessageView
import com.syvafen.android.presentation.common.NoteView
import com.syvafen.android.presentation.common.RentalDatesView
import com.syvafen.android.presentation.common.SlideShowView
import com.syvafen.android.presentation.common.UserItemView

/**
 * Every argument except context is optional. A null callback is still assigned to its view as
 * null, and a null lifecycleRegistry means lifecycle-aware views are added without being
 * registered.
 */
open class GenericViewFactory(
    private val context: Context,
    private val analyticsBasicItemViewCallback: BasicItemView.AnalyticsCallback? = null,
    private val analyticsLocationInfoItemViewCallback: LocationInfoItemView.AnalyticsCallback? = null,
    private val analyticsCarInfoViewCallback: CarInfoView.AnalyticsCallback? = null,
    private val analyticsExpandableItemViewCallback: ExpandableItemView.AnalyticsCallback? = null,
    private val analyticsMapViewCallback: MapView.AnalyticsCallback? = null,
    private val analyticsAddressViewCallback: AddressView.AnalyticsCallback? = null,
    private val lifecycleRegistry: Lifecycle? = null) {

  /**
   * Created once from the constructor context and shared by every inflate call.
   */
  private val inflater = LayoutInflater.from(context)

  /**
   * Parent passed to the inflater so inflated roots get layout params; each entry point overwrites
   * it, so the most recent call wins.
   */
  private var viewGroup: ViewGroup? = null

  fun inflateGenericSectionList(viewGroup: ViewGroup, genericSectionList: GenericSectionList) {
    // A null sections list returns early, leaving the container as it was, without even clearing
    // it.
    genericSectionList.sections?.let {
      inflateGenericSectionList(viewGroup, it)
    }
  }

  fun inflateGenericSectionList(viewGroup: ViewGroup, sections: List<GenericSection>) {
    this.viewGroup = viewGroup
    // Clearing first makes repeated calls replace rather than append: two calls with three
    // sections each leave three children, not six.
    viewGroup.removeAllViews()
    sections.forEach {
      // The default buildSection ignores its viewGroup argument and inflates against the stored
      // field, which was just set to this same container.
      viewGroup.addView(buildSection(it, viewGroup, this))
    }
  }

  /**
   * Unlike the section entry point, this never clears the container, so new views go after any
   * existing children; a null list adds nothing.
   */
  fun buildViews(viewGroup: ViewGroup, items: List<GenericItem>?) {
    this.viewGroup = viewGroup
    // Kotlin checks the branches in order and takes the first match, so an item matching several
    // types gets the earliest one; types not listed produce null and are skipped silently.
    items?.forEach { item ->
      val view: View? = when (item) {
        is BigHeaderItem -> buildView(item)
        is CarInfoItem -> buildView(item)
        is UserItem -> buildView(item)
        is ExpandableItem -> buildView(item)
        is SlideShowItem -> buildView(item)
        is BasicItem -> buildView(item)
        is LocationInfoItem -> buildView(item)
        is DetailItem -> buildView(item)
        is HighlightsItem -> buildView(item)
        is DetailCollapsibleItem -> buildView(item)
        is CarSummaryItem -> buildView(item)
        is RentalDatesItem -> buildView(item)
        is MapItem -> buildView(item)
        is AddressItem -> buildView(item)
        is NoteItem -> buildView(item)
        is MessageItem -> buildView(item)
        is ActionItem -> buildView(item)
        is ButtonItem -> buildView(item)
        is FlashItem -> buildView(item)
        else -> null
      }
      view?.let {
        // Only views that implement LifecycleObserver are registered, and only when a Lifecycle
        // was supplied; registration happens before the view is attached.
        if (it is LifecycleObserver) {
          lifecycleRegistry?.addObserver(it)
        }

        viewGroup.addView(it)
      }
    }
  }

  open fun buildSection(
      section: GenericSection,
      viewGroup: ViewGroup,
      viewFactory: GenericViewFactory
  ): GenericSectionLayout {
    // The factory is assigned before binding, so bindSection already sees it.
    val sectionLayout = inflate<GenericSectionLayout>(R.layout.generic_section_layout)
    sectionLayout.viewFactory = viewFactory
    sectionLayout.bindSection(section)
    return sectionLayout
  }

  /**
   * Only DetailItem entries are kept and the rest are dropped; a null list is passed on as null.
   */
  open fun buildTechnicalFeatureView(items: List<GenericItem>?): TechnicalFeatureView {
    return TechnicalFeatureView(context).apply {
      bindItems(items?.filterIsInstance<DetailItem>())
    }
  }

  open fun buildView(item: BasicItem): BasicItemView {
    // The layout is chosen by item.type, for example BASIC_LOADING gives basic_loading_view; any
    // type not listed falls back to basic_view.
    val layoutId = when (item.type) {
      GenericItem.Type.INSURANCE_INFO -> R.layout.basic_insurance_info_view
      GenericItem.Type.BASIC_SUBTITLED -> R.layout.basic_subtitled_view
      GenericItem.Type.BASIC_LOADING -> R.layout.basic_loading_view
      else -> R.layout.basic_view
    }
    return inflate<BasicItemView>(layoutId).apply {
      setItem(item)
      analyticsCallback = analyticsBasicItemViewCallback
    }
  }

  open fun buildView(item: BigHeaderItem): BigHeaderView {
    return BigHeaderView(context).apply {
      setItem(item)
    }
  }

  open fun buildView(item: CarInfoItem): CarInfoView {
    return inflate<CarInfoView>(R.layout.car_info_view).apply {
      bindItem(item)
      // The pricing section is bound only when pricingDetails is non-null.
      item.pricingDetails?.let { bindPricingSection(it) }
      analyticsCallback = analyticsCarInfoViewCallback
    }
  }

  open fun buildView(userItem: UserItem): UserItemView {
    return inflate<UserItemView>(R.layout.user_info_view).apply {
      bindItem(userItem)
    }
  }

  open fun buildView(detailCollapsibleItem: DetailCollapsibleItem): DetailCollapsibleItemView {
    return inflate<DetailCollapsibleItemView>(R.layout.detail_collapsible_item_view).apply {
      bindPriceDetails(detailCollapsibleItem)
    }
  }

  open fun buildView(item: ExpandableItem): ExpandableItemView {
    return inflate<ExpandableItemView>(R.layout.expandable_item_view).apply {
      setText(item.text)
      analyticsCallback = analyticsExpandableItemViewCallback
    }
  }

  open fun buildView(slideShowItem: SlideShowItem): SlideShowView {
    return SlideShowView(context).apply {
      // This view is built in code rather than inflated, so it gets explicit params: full width
      // and wrapped height.
      layoutParams = ConstraintLayout.LayoutParams(
          ConstraintLayout.LayoutParams.MATCH_PARENT,
          ConstraintLayout.LayoutParams.WRAP_CONTENT
      )
      setPhotos(slideShowItem.photos)
      // A tap opens the photo slideshow activity with the item's whole photo list and the index
      // that was tapped, started from the factory's context.
      setOnCarPhotosClickListener(object : SlideShowView.OnCarPhotosClickListener {
        override fun onCarPhotosClick(position: Int) {
          context.startActivity(
              CarPhotosSlideShowActivity.create(
                  context,
                  slideShowItem.photos,
                  position
              )
          )
        }
      })
    }
  }

  open fun buildView(item: LocationInfoItem): LocationInfoItemView {
    return inflate<LocationInfoItemView>(R.layout.location_info_view).apply {
      bindItem(item)
      analyticsCallback = analyticsLocationInfoItemViewCallback
    }
  }

  open fun buildView(item: DetailItem): DetailItemView {
    return inflate<DetailItemView>(R.layout.detail_item_view).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: HighlightsItem): ChipGroupItemView {
    return inflate<ChipGroupItemView>(R.layout.chip_group_item_view).apply {
      // A HighlightsItem becomes a chip group built from its highlights list.
      bindItems(item.highlights)
    }
  }

  open fun buildView(item: CarSummaryItem): CarSummaryView {
    return inflate<CarSummaryView>(R.layout.car_summary_view).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: RentalDatesItem): RentalDatesView {
    return inflate<RentalDatesView>(R.layout.rental_dates_view).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: MapItem): MapView {
    return MapView(context).apply {
      bindItem(item)
      analyticsCallback = analyticsMapViewCallback
    }
  }

  open fun buildView(item: AddressItem): AddressView {
    return AddressView(context).apply {
      bindItem(item)
      addressAnalyticsCallback = analyticsAddressViewCallback
    }
  }

  open fun buildView(item: NoteItem): NoteView {
    return NoteView(context).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: MessageItem): MessageView {
    // The style is applied by wrapping the context, so MessageView reads sender or receiver
    // attributes depending on userIsSender.
    val messageView = ContextThemeWrapper(
        context, if (item.userIsSender) {
      R.style.BookingExchangeMessageViewSender
    } else {
      R.style.BookingExchangeMessageViewReceiver
    }
    ).let {
      MessageView(it)
    }.apply {
      bindItem(item)
    }

    return messageView
  }

  open fun buildView(item: ActionItem): ActionView {
    // Only ACTION_DESTRUCTIVE gets the destructive layout; every other type uses action_view.
    val layout = if (item.type == GenericItem.Type.ACTION_DESTRUCTIVE) {
      R.layout.action_destructive_view
    } else {
      R.layout.action_view
    }
    return inflate<ActionView>(layout).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: ButtonItem): ButtonView {
    return inflate<ButtonView>(R.layout.button_view).apply {
      bindItem(item)
    }
  }

  open fun buildView(item: FlashItem): FlashView {
    return FlashView(context).apply {
      setItem(item)
    }
  }

  /**
   * attachToRoot is false, so the caller decides when to add the view. The reified cast throws
   * ClassCastException if a layout's root is not a T.
   */
  private inline fun <reified T : View> inflate(layoutId: Int): T {
    return inflater.inflate(layoutId, viewGroup, false) as T
  }
}
