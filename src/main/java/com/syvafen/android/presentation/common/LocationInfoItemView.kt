/*
 * Shows a location card with address texts, an optional map and a description. The layout is
 * inflated once in init. Each bindItem call sets the map container's visibility, swaps in a new
 * map fragment through the host activity's fragment manager, and fills the three text views. Map
 * clicks from that fragment are passed to analyticsCallback along with this view. The map and the
 * item click only work when the view's context is a FragmentActivity; otherwise only the texts and
 * visibility are set.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.cardview.widget.CardView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.syvafen.android.data.model.common.items.LocationInfoItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.zalnorex.voiturelib.R

class LocationInfoItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * These delegates resolve ids within the layout inflated in init, so they are only usable
     * after init has run.
     */
    private val addressInfoView: TextView by bind(R.id.addressInfo)
    private val addressView: TextView by bind(R.id.address)
    private val mapContainer: CardView by bind(R.id.map_container)
    private val descriptionView: TextView by bind(R.id.description)

    var analyticsCallback: AnalyticsCallback? = null

    init {
        View.inflate(context, R.layout.component_map, this)
        val typedValue = TypedValue()
        // Resolving the theme attribute to its resource id gives the item the theme's standard
        // touch feedback as its background.
        context.theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    fun bindItem(item: LocationInfoItem) {
        // A null mapItem collapses the map container and frees its space.
        mapContainer.visibility = if (item.mapItem == null) View.GONE else View.VISIBLE

        (context as? FragmentActivity)?.apply {
            // Every bind creates a new fragment, which replaces the one in R.id.mapContainer under
            // the same TAG.
            val mapFragment = MapViewFragment.create(item.mapItem, item.carTitle)
            supportFragmentManager.beginTransaction()
                .replace(R.id.mapContainer, mapFragment, MapViewFragment.TAG)
                .commitAllowingStateLoss()
            mapFragment.analyticsCallback = object : MapViewFragment.AnalyticsCallback {
                override fun onMapClick() {
                    // The callback is read at click time, so it can be set or changed after
                    // bindItem.
                    analyticsCallback?.onMapClick(this@LocationInfoItemView)
                }
            }
            // Clicking anywhere on the item opens the itinerary of the embedded map
            setOnClickListener { mapFragment.onItineraryClick() }
        }

        addressInfoView.setTextOrHide(item.title)
        addressView.setTextOrHide(item.subtitle)
        descriptionView.setTextOrHide(item.text)
    }

    interface AnalyticsCallback {
        fun onMapClick(view: LocationInfoItemView)
    }
}
