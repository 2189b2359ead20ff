/*
 * Shows a car's title, rating, description and price card from a CarInfoItem, and sends taps to
 * the CarInfoActions given through setComponentActions. Each setItem call clears the click
 * listeners and hides the price info icon, then attaches them again only when the item's ratings
 * or pricing details allow it. Tapping asks carInfoActions for an ActionType and runs its callback
 * only for a ClickableAction.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.CarInfoActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.CarInfoItem
import com.raltatia.cobalt.presentation.view.ext.bind

class CarInfoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    ComponentView<CarInfoItem>, ComponentViewAnalyzable {

    private val carTitle: TextView by bind(R.id.car_title)
    private val carRating: ReviewScoreView by bind(R.id.car_rating_container)
    private val carSubtitle: TextView by bind(R.id.car_subtitle)
    private val carPrice: TextView by bind(R.id.car_price)
    private val carPriceDetail: TextView by bind(R.id.car_price_details)
    private val carPriceContainer: CardView by bind(R.id.car_price_container)
    private val carPriceIcInfo: ImageView by bind(R.id.car_price_ic_info)

    private var carInfoItem: CarInfoItem? = null
    /**
     * This is read when a tap happens, not when setItem runs, so replacing it later also changes
     * what listeners that are already attached will call.
     */
    var carInfoActions: CarInfoActions? = null

    init {
        View.inflate(context, R.layout.view_car_info, this)
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        carInfoActions = componentActions.carInfoActions
    }

    override fun setItem(item: CarInfoItem) {
        carInfoItem = item
        carTitle.text = item.title
        carSubtitle.text = item.description
        // A resource id of 0 means no drawable, so a null icon clears any start icon left over
        // from the previous item.
        carSubtitle.setCompoundDrawablesWithIntrinsicBounds(item.descriptionIconResId ?: 0, 0, 0, 0)
        carPrice.text = item.infoPriceTitle
        carPriceDetail.text = item.infoPriceSubtitle
        setOnClickListener(null)
        // This is needed after clearing the listener, because setOnClickListener makes a view
        // clickable and passing null does not undo that.
        isClickable = false
        item.ratings?.let { ratings ->
            carRating.bindStats(ratings)
            // With ratingsCount 0 the stats are still bound, but the whole view stays not
            // clickable.
            if (ratings.ratingsCount > 0) {
                setOnClickListener {
                    val type = carInfoActions?.onReviewClick(item)
                    if (type is ActionType.ClickableAction) {
                        type.callback.invoke()
                    }
                }
            }
        }

        // The card is hidden only when both price texts are null, so a null title with a subtitle
        // still shows it.
        carPriceContainer.isVisible =
            !(item.infoPriceTitle == null && item.infoPriceSubtitle == null)
        carPriceIcInfo.isVisible = false
        carPriceContainer.setOnClickListener(null)
        carPriceContainer.isClickable = false
        // pricingDetails acts only as a non-null gate here, and its value is not used.
        item.pricingDetails?.run {
            setPricingSection(item)
        }
    }

    fun setPricingSection(item: CarInfoItem) {
        carPriceIcInfo.isVisible = true
        carPriceContainer.setOnClickListener {
            val type = carInfoActions?.onPriceDetailClick(item)
            if (type is ActionType.ClickableAction) {
                type.callback.invoke()
            }
        }
    }
}
