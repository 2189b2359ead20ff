/*
 * Wraps a Google Maps view in a ConstraintLayout that draws a list of markers and switches between
 * the map, a loader and a state text with a retry button. Lifecycle events from an observed owner
 * are forwarded to the inner map view. The markers list holds what to draw: setItem and setMarker
 * replace it, and it is drawn onto the GoogleMap whenever that map is available, either at once or
 * when onAttachedToWindow receives it and applies style, listeners and fixed UI settings. Taps on
 * the map or on a marker go through onItineraryClick, which asks mapActions first and may then
 * open the first marker's position. An error whose code is "not_up_to_date" shows a loader and
 * notifies mapActions, while other errors show a warning with a retry that calls onRefreshClick.
 */
package com.raltatia.cobalt.presentation.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.model.RestError
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.utils.getMarginBounds
import com.raltatia.cobalt.utils.toIconAnchorY
import com.raltatia.cobalt.utils.toMarkerIcon
import com.raltatia.cobalt.utils.URLUtils
import com.raltatia.timber.Timber
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView as GoogleMapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

class MapView : ConstraintLayout, ComponentView<MapItem>, ComponentViewAnalyzable, LifecycleObserver {
    /**
     * Set through setComponentActions or setMapActions. Every use is null-safe, so while it is
     * null, clicks, retries and the not-up-to-date notice reach no one.
     */
    private var mapActions: MapActions? = null

    private val mapStateView: TextView by bind(R.id.open_car_location_map_state)
    private val mapLoader: View by bind(R.id.open_car_location_map_loader)
    private val googleMapView: GoogleMapView by bind(R.id.map)
    private val mapRetryButton: Button by bind(R.id.open_car_location_map_retry)

    /**
     * Holds the markers to draw. They are drawn again each time the map is delivered on attach,
     * and the first entry is the one onItineraryClick opens.
     */
    private val markers = mutableListOf<MapItem.Marker>()
    /**
     * Stays null until the first getMapAsync callback. Until then setItem only updates the list,
     * and drawing waits for onAttachedToWindow.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Passed with the coordinates to URLUtils.openLocation. It comes from the XML attribute and is
     * overwritten by every setItem, including with null.
     */
    private var carTitle: String? = null

    override fun setComponentActions(componentActions: ComponentActions) {
        mapActions = componentActions.mapActions
    }

    fun setMapActions(mapActions: MapActions) {
        this.mapActions = mapActions
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // No saved state bundle is passed, so the inner map view restores nothing from a saved
        // instance.
        googleMapView.onCreate(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        googleMapView.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        googleMapView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        googleMapView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        googleMapView.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        googleMapView.onDestroy()
    }

    /**
     * Replaces the current markers with [marker] and shows it on the map.
     */
    fun setMarker(marker: MapItem.Marker) {
        // The list is replaced inside the callback. Until the map is ready, the old markers stay
        // in the list.
        googleMapView.getMapAsync {
            googleMap = it
            it.clear()
            markers.clear()
            markers.add(marker)
            addMarker(marker, it)
            onHasLocation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each attach asks for the map again, then reapplies the style, the listeners and all
        // stored markers.
        googleMapView.getMapAsync {
            googleMap = it

            initGoogleMap(it)
            MapsInitializer.initialize(context)
            markers.forEach { marker -> addMarker(marker, it) }
        }
    }

    fun onNoLocationError() {
        val errorText = context.getString(R.string.map_location_error)
        onOtherError(errorText)
    }

    override fun setItem(item: MapItem) {
        Timber.d("bindMapItem $item")
        carTitle = item.carTitle
        // The list is cleared before the error check, so an error item leaves it empty.
        // onItineraryClick then returns without opening anything.
        markers.clear()
        if (item.error != null) onError(item.error)
        else {
            item.markers?.let { markers.addAll(it) }
            // If the map has not been delivered yet, the new markers are drawn later in
            // onAttachedToWindow.
            googleMap?.apply {
                clear()
                markers.forEach { addMarker(it, this) }
            }

            onHasLocation()
        }
    }

    fun onItineraryClick() {
        // The click is reported even when no location can be opened below; an override opens none.
        val onMapClick = mapActions?.onMapClick()
        if (onMapClick is ActionType.ClickableAction) onMapClick.callback()
        if (onMapClick is ActionType.ClickableAction.Override) return
        // An empty list gives null here, so the next line returns. A first marker with no latitude
        // returns too, and one with no longitude is skipped by the check below.
        val mainMarker = markers.getOrNull(0)
        val latitude = mainMarker?.latitude ?: return // only the first marker's position is used
        val longitude = mainMarker.longitude

        if (latitude != null && longitude != null) {
            URLUtils.openLocation(context, latitude, longitude, carTitle)
        }
    }

    private fun onError(e: RestError) {
        Timber.w("onError ${e.code}")
        // Any code other than "not_up_to_date" falls through to the warning state with retry.
        if (e.code == "not_up_to_date") onNotUpToDateError()
        else onOtherError(e)

        // INVISIBLE hides the map but keeps its space, so the layout does not jump while the state
        // text is shown.
        googleMapView.visibility = View.INVISIBLE
    }

    /**
     * The throwable's content is ignored; the generic location error text is always shown.
     */
    fun onError(error: Throwable) {
        val errorText = context.getString(R.string.map_location_error)
        onOtherError(errorText)
        googleMapView.visibility = View.INVISIBLE
    }

    private fun onNotUpToDateError() {
        // Icon 0 clears the compound drawable. The loader is shown and retry hidden, because
        // mapActions is expected to follow up.
        setState(context.getString(R.string.map_location_in_progress), icon = 0)
        mapLoader.visibility = View.VISIBLE
        mapStateView.visibility = View.VISIBLE
        mapRetryButton.visibility = View.GONE
        mapActions?.onNotUpToDateError(this)
    }

    private fun onOtherError(e: RestError) {
        onOtherError(e.localizedDescription)
    }

    private fun onOtherError(message: String) {
        setState(message, icon = R.drawable.ic_cobalt_warning_circle_filled)
        mapLoader.visibility = View.GONE
        mapStateView.visibility = View.VISIBLE

        mapRetryButton.visibility = View.VISIBLE
        // Each error replaces the previous click listener rather than adding another one.
        mapRetryButton.setOnClickListener {
            mapActions?.onRefreshClick()
        }
    }

    /**
     * Called even when the marker list is empty, in which case the map is shown with nothing
     * drawn.
     */
    private fun onHasLocation() {
        Timber.d("onHasLocation $markers")
        googleMapView.visibility = View.VISIBLE
        mapLoader.visibility = View.GONE
        mapStateView.visibility = View.GONE
        mapRetryButton.visibility = View.GONE
    }

    private fun setState(text: String?, @StringRes textRes: Int = 0, @DrawableRes icon: Int) {
        // A non-null text wins. textRes is only used when text is null.
        if (text != null) mapStateView.text = text
        else mapStateView.setText(textRes)
        mapStateView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }

    private fun initGoogleMap(googleMap: GoogleMap) {
        Timber.d("initGoogleMap")
        val nightModeOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style)
        googleMap.setMapStyle(nightModeOptions)

        googleMap.setOnMapClickListener { onItineraryClick() }
        // Returning false keeps the map's default marker-click handling in addition to
        // onItineraryClick.
        googleMap.setOnMarkerClickListener {
            onItineraryClick()
            false
        }

        googleMap.isBuildingsEnabled = false
        googleMap.setIndoorEnabled(false)

        val uiSettings = googleMap.uiSettings
        uiSettings.isCompassEnabled = false
        uiSettings.isMapToolbarEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isIndoorLevelPickerEnabled = false
        // With all gestures off the map stays static, but the click listeners above still fire.
        uiSettings.setAllGesturesEnabled(false)
    }

    private fun addMarker(marker: MapItem.Marker, googleMap: GoogleMap) {
        Timber.d("addMarker $marker")
        // PIN adds a real marker. USER_LOCATION only toggles the built-in my-location layer and
        // carries no coordinates of its own here.
        when (marker.type) {
            MapItem.Marker.Type.PIN -> addPinMarker(marker, googleMap)
            MapItem.Marker.Type.USER_LOCATION -> addMyLocationMarker(googleMap)
            else -> Timber.w("Unsupported marker.")
        }
    }

    private fun addMyLocationMarker(googleMap: GoogleMap) {
        // The layer is enabled only when fine or coarse permission is granted, because enabling it
        // without either throws SecurityException.
        googleMap.isMyLocationEnabled = checkLocationPermission(context)
    }

    private fun addPinMarker(marker: MapItem.Marker, googleMap: GoogleMap) {
        val markerOptions = marker.toMarkerOptions(context)
        // Markers missing latitude, longitude or style produce null and are not drawn.
        markerOptions?.let {
            googleMap.addMarker(it)

            // newLatLngBounds with padding needs the map's size, so the camera moves only once the
            // view is laid out. With several pins, the last one drawn sets the camera.
            if (ViewCompat.isLaidOut(this)) {
                val cu = CameraUpdateFactory
                    .newLatLngBounds(
                        it.position.getMarginBounds(
                            marker.style!!
                        ), 0
                    )
                googleMap.moveCamera(cu)
            }
        }
    }

    private fun MapItem.Marker.toMarkerOptions(context: Context): MarkerOptions? {
        if (latitude == null || longitude == null || style == null) return null

        val icon = style!!.toMarkerIcon(context)

        val latLng = LatLng(latitude!!.toDouble(), longitude!!.toDouble())
        return MarkerOptions()
            .anchor(0.5f, style!!.toIconAnchorY())
            .position(latLng)
            .icon(icon)
    }

    private fun checkLocationPermission(context: Context): Boolean {
        val permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Either permission is enough.
        return permissions.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.mapViewStyle) : super(context, attrs, defStyle) {
        inflate(context, R.layout.view_map, this)
        context.obtainStyledAttributes(attrs, R.styleable.MapView, defStyle, 0).apply {
            carTitle = getString(R.styleable.MapView_carTitle)
            val type = getString(R.styleable.MapView_marker_type)
            // Missing coordinates default to 0.0. A marker given a type and style but no
            // coordinates therefore sits at latitude 0, longitude 0.
            val latitude = getFloat(R.styleable.MapView_marker_latitude, 0.0F)
            val longitude = getFloat(R.styleable.MapView_marker_longitude, 0.0F)
            val style = getString(R.styleable.MapView_marker_style)
            // valueOf throws IllegalArgumentException when the attribute string is not an exact
            // enum name.
            if (type != null && style != null) {
                markers.add(
                    MapItem.Marker(
                        MapItem.Marker.Type.valueOf(type), MapItem.Marker.Style.valueOf(style), latitude, longitude
                    )
                )
                onHasLocation()
            }

            // LayoutParams here is ConstraintLayout.LayoutParams, so the ratio applies only if the
            // inner map's params are of that type; other params fail the cast.
            getString(R.styleable.MapView_constraintDimensionRatio)
                ?.let { (googleMapView.layoutParams as LayoutParams).dimensionRatio = it }
            // Recycling must come after every attribute read above.
            recycle()
        }
    }

    /**
     * Layout inflation calls this two-argument form, which falls back to the theme's mapViewStyle.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.mapViewStyle)
}
