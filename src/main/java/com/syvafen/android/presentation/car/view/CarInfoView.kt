/*
 * Fills the car_info_view child views from a CarInfoItem. Separately, it inflates a generic
 * pricing section list into a container that becomes visible only then. The views are found by id
 * through bind, so they must already be in this view's hierarchy before either method runs.
 */
package com.syvafen.android.presentation.car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.GenericSectionList
import com.syvafen.android.data.model.common.items.CarInfoItem
import com.syvafen.android.presentation.common.RatingStatsView
import com.syvafen.android.presentation.common.generic.GenericViewFactory
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

/**
 * A generic section's car: title, description, ratings, total price and duration (the views of
 * car_info_view), then its pricing details' sections.
 */
class CarInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The title and description use the platform's text1 and text2 ids, while the other four views
     * use the app's own ids.
     */
    private val titleView: TextView by bind(android.R.id.text1)
    private val descriptionView: TextView by bind(android.R.id.text2)
    private val ratingView: RatingStatsView by bind(R.id.ratingView)
    private val priceView: TextView by bind(R.id.car_price)
    private val durationView: TextView by bind(R.id.car_price_details)
    private val pricingSectionView: LinearLayout by bind(R.id.pricing_section)

    var analyticsCallback: AnalyticsCallback? = null

    /**
     * Writes the four texts and the rating stats from the item. Calling it again overwrites all of
     * them with the new item's values.
     */
    fun bindItem(item: CarInfoItem) {
        titleView.setTextOrHide(item.title)
        descriptionView.setTextOrHide(item.description)
        ratingView.bindStats(item.stats)
        priceView.setTextOrHide(item.displayTotalPrice)
        durationView.setTextOrHide(item.displayDuration)
    }

    /**
     * The container is made visible only after inflation. A view that never gets pricing details
     * keeps whatever visibility its layout gives the container.
     */
    fun bindPricingSection(pricingDetails: GenericSectionList) {
        GenericViewFactory(context).inflateGenericSectionList(pricingSectionView, pricingDetails)
        pricingSectionView.visibility = View.VISIBLE
    }

    interface AnalyticsCallback
}
