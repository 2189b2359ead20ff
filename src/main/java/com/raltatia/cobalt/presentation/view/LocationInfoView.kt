/*
 * Shows a location's title, subtitle and text, with an embedded map when the item carries a
 * MapItem. As a LifecycleObserver it passes each lifecycle event on to mapView, so it has to be
 * added to the host's Lifecycle for the map to follow it. setItem binds the map and wires two
 * click paths. The map's own click is overridden to run the callback from locationInfoActions, and
 * a tap on the view opens the map itinerary.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.LocationInfoActions
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.LocationInfoItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class LocationInfoView :
    ConstraintLayout,
    ComponentView<LocationInfoItem>,
    ComponentViewAnalyzable,
    LifecycleObserver {

    var locationInfoActions: LocationInfoActions? = null

    private val addressInfoView: TextView by bind(R.id.map_address_info)
    private val addressView: TextView by bind(R.id.map_address)
    private val descriptionView: TextView by bind(R.id.map_description)
    private val mapContainer: CardView by bind(R.id.map_container)
    private val mapView: MapView by bind(R.id.car_map)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        inflate(context, R.layout.view_location_info, this)

        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        mapView.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mapView.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mapView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mapView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mapView.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mapView.onDestroy()
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        locationInfoActions = componentActions.locationInfoActions
    }

    override fun setItem(item: LocationInfoItem) {
        // Without a MapItem the map card is hidden and mapView is given no item.
        mapContainer.isVisible = item.mapItem != null
        item.mapItem?.let { mapView.setItem(it) }
        // Replaced on every setItem, so the override closes over the latest item;
        // locationInfoActions is read only when the map is clicked, so actions set after the item
        // still take effect.
        mapView.setMapActions(
            object : MapActions {
                override fun onMapClick(clickedItem: MapItem?): ActionType.ClickableAction =
                    ActionType.ClickableAction.Override {
                        // Only a ClickableAction result carries a callback to run; any other
                        // result, or null, does nothing.
                        locationInfoActions?.onClick(item)?.takeIf { it is ActionType.ClickableAction }?.run {
                            (this as ActionType.ClickableAction).callback()
                        }
                    }
            }
        )
        // A tap anywhere on the view goes to the map's itinerary when this item has a map.
        setOnClickListener {
            // onItineraryClick is skipped without a MapItem, when the map is hidden; the view
            // stays clickable either way, since setting a listener makes it clickable.
            if (item.mapItem != null) mapView.onItineraryClick()
        }
        // Title, subtitle and text each go through setTextOrHide for their own view.
        addressInfoView.setTextOrHide(item.title)
        addressView.setTextOrHide(item.subtitle)
        descriptionView.setTextOrHide(item.text)
    }
}
