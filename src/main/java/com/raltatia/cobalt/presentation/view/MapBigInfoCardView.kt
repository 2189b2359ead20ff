/*
 * Shows a big info card that hosts a MapView and passes it the card's map item and the map
 * actions. The inner MapView only drives its Google map from lifecycle events, so this view
 * registers it as an observer of the view tree's lifecycle owner. Because that owner can only be
 * found once the view is in a window, registration is deferred to the first attach when needed.
 * Removal works the other way round: it happens at once when detached, otherwise on the next
 * detach.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.MapBigInfoCard
import com.raltatia.cobalt.presentation.view.ext.bind

class MapBigInfoCardView : BigInfoCardView<MapBigInfoCard> {

    private var mapActions: MapActions? = null

    private val mapView: MapView by bind(R.id.info_card_map)

    /**
     * When already attached, the map view is added as an observer right away; otherwise a listener
     * waits for the attach, when the view tree's lifecycle owner can be looked up.
     */
    private fun observeLifecycleOwner() {
        if (ViewCompat.isAttachedToWindow(this)) findViewTreeLifecycleOwner()?.lifecycle?.addObserver(mapView)
        else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself, so it adds the observer on the first attach
                    // only.
                    removeOnAttachStateChangeListener(this)
                    this@MapBigInfoCardView.findViewTreeLifecycleOwner()?.lifecycle?.addObserver(mapView)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    private fun removeObserverLifecycleOwner() {
        // When not attached, removal happens at once; otherwise it waits for the next detach. Both
        // helpers run in the constructor, so the branch each takes depends on whether the view is
        // attached at that moment.
        if (!ViewCompat.isAttachedToWindow(this)) findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(mapView)
        else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    removeOnAttachStateChangeListener(this)
                    this@MapBigInfoCardView.findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(mapView)
                }
            })
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_big_info_card_map, this)

        // The map view forwards lifecycle events to its GoogleMap view,
        // so it has to observe the lifecycle of this view's owner
        observeLifecycleOwner()
        removeObserverLifecycleOwner()
    }

    fun setMapActions(mapActions: MapActions?) {
        this.mapActions = mapActions
    }

    override fun setItem(item: MapBigInfoCard, listener: BigInfoCardViewClickListener?) {
        super.setItem(item, listener)

        // MapView.setMapActions takes a non-null value, so a null here leaves the map's previous
        // actions in place.
        mapActions?.let { mapView.setMapActions(it) }
        // A card without a map item leaves the map showing whatever it was last given.
        item.mapItem?.let { mapView.setItem(it) }
    }
}
