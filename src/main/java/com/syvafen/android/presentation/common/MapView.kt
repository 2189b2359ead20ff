/*
 * Wraps a Google Maps view in a layout that shows a static map with markers, a status message with
 * an optional error icon, or nothing at all. Markers come from XML attributes at construction or
 * from bindItem. They are kept in one list and drawn only when the map becomes ready after the
 * view is attached. The host must register this view as a lifecycle observer so the inner map gets
 * onCreate through onDestroy in order. A tap on the map or on a marker reports to the analytics
 * callback, then opens the first marker's coordinates externally.
 */
package com.syvafen.android.presentation.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.RestError
import com.syvafen.android.data.model.common.items.MapItem
import com.syvafen.android.util.PermissionUtils
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

class MapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.mapViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver {

  /**
   * Notified on every map or marker tap, before the location is opened; when null, taps only open
   * the location.
   */
  var analyticsCallback: AnalyticsCallback? = null

  private val mapStateView: TextView by bind(R.id.mapStateView)
  private val mapLoader: View by bind(R.id.mapLoader)
  private val mapView: com.google.android.gms.maps.MapView by bind(R.id.mapView)

  /**
   * Shared by init, bindItem, the map-ready callback and tap handling; only the first entry
   * decides where a tap opens.
   */
  private val markers = mutableListOf<MapItem.Marker>()
  private var carTitle: String? = null

  init {
    inflate(context, R.layout.view_map, this)

    context.obtainStyledAttributes(
        attrs,
        R.styleable.MapView,
        defStyleAttr,
        0
    )
        .apply {
          carTitle = getString(R.styleable.MapView_carTitle)
          // A marker is built from attributes only when both type and style are set; valueOf
          // throws if either string matches no enum constant, and missing coordinates default to
          // 0.
          getString(R.styleable.MapView_markerType)?.let { markerType ->
            val markerStyle = getString(R.styleable.MapView_markerStyle)
            markerStyle?.let {
              markers.add(
                  MapItem.Marker(

                      MapItem.Marker.Type.valueOf(markerType),
                      MapItem.Marker.Style.valueOf(markerStyle),
                      getFloat(R.styleable.MapView_markerLatitude, 0f),
                      getFloat(R.styleable.MapView_markerLongitude, 0f)

                  )
              )
              onHasLocation()
            }
          }

          // Releases the TypedArray, so no attribute may be read after this call.
          recycle()
        }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    // Passing null means the inner map restores no saved state.
    mapView.onCreate(null)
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

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Markers are drawn only in this callback, so a bindItem call after the map is ready changes
    // the list and visibility but draws nothing until the view is attached again.
    mapView.getMapAsync { map ->
      initGoogleMap(map)

      MapsInitializer.initialize(context)

      // Draw map
      markers.forEach { marker -> addMarker(marker, map) }
    }
  }

  fun bindItem(item: MapItem?) {
    carTitle = item?.carTitle
    // Cleared before branching so that a null or error item leaves no stale markers for taps or a
    // later draw.
    markers.clear()

    when {
      item == null -> onNoMapItem()
      item.error == null -> {
        // A null marker list still shows the map, just with nothing drawn on it.
        item.markers?.let { markers.addAll(it) }
        onHasLocation()
      }
      else -> onError(item.error)
    }
  }

  fun onNoLocationError() {
    onOtherError(context.getString(R.string.map_location_error))
  }

  private fun onItineraryClick() {
    analyticsCallback?.onMapClick()

    // Only the first marker counts; with no markers, or one missing either coordinate, the tap
    // reaches analytics only.
    markers.getOrNull(0)?.let { marker ->
      val latitude = marker.latitude
      val longitude = marker.longitude

      if (latitude != null && longitude != null) {
        URLUtils.openLocation(context, latitude, longitude, carTitle)
      }
    }
  }

  private fun onNoMapItem() {
    mapView.visibility = View.GONE

    mapLoader.visibility = View.GONE

    mapStateView.visibility = View.GONE
  }

  private fun onError(error: RestError) {
    // The code not_up_to_date shows a fixed message together with the loader; any other code shows
    // the error's description with an error icon.
    when (error.code) {
      "not_up_to_date" -> onNotUpToDateError()
      else -> onOtherError(error)
    }

    // INVISIBLE rather than GONE keeps the map's space in the layout while the state text is
    // shown.
    mapView.visibility = View.INVISIBLE
  }

  private fun onNotUpToDateError() {
    setState(textRes = R.string.map_car_not_up_to_date_error)

    mapLoader.visibility = View.VISIBLE

    mapStateView.visibility = View.VISIBLE
  }

  private fun onOtherError(error: RestError) {
    // A null description gives an empty message, still shown with the error icon.
    onOtherError(error.localizedDescription.orEmpty())
  }

  private fun onOtherError(message: String) {
    setState(text = message, iconRes = R.drawable.ic_error_filled)

    mapLoader.visibility = View.GONE

    mapStateView.visibility = View.VISIBLE
  }

  private fun onHasLocation() {
    mapView.visibility = View.VISIBLE

    mapLoader.visibility = View.GONE

    mapStateView.visibility = View.GONE
  }

  private fun setState(text: CharSequence? = null, @StringRes textRes: Int = 0,
                       @DrawableRes iconRes: Int = 0) {
    // When both are given, text takes precedence over textRes.
    if (text != null) {
      mapStateView.text = text
    } else {
      mapStateView.setText(textRes)
    }

    // An iconRes of 0 removes any start drawable left from an earlier state.
    mapStateView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
  }

  private fun initGoogleMap(map: GoogleMap) {
    // Customise the map style
    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))

    // Set a listener for map and marker clicks.
    // Open the location externally if click event occurs
    map.setOnMapClickListener { onItineraryClick() }
    map.setOnMarkerClickListener {
      onItineraryClick()
      // Returning false lets the map also run its default marker handling after the tap is
      // reported.
      return@setOnMarkerClickListener false
    }

    map.isBuildingsEnabled = false
    map.isIndoorEnabled = false

    map.uiSettings.apply {
      isCompassEnabled = false
      isMapToolbarEnabled = false
      isMyLocationButtonEnabled = false
      isIndoorLevelPickerEnabled = false

      // With every gesture off the map acts as a static preview, while taps still reach the click
      // listeners set above.
      setAllGesturesEnabled(false)
    }
  }

  private fun addMarker(marker: MapItem.Marker, map: GoogleMap) {
    when (marker.type) {
      MapItem.Marker.Type.PIN -> {
        val markerOptions = marker.toMarkerOptions()

        markerOptions?.let { markerOpts ->
          map.addMarker(markerOpts)

          // Margin around the marker, in meters
          val margin = when (marker.style) {
            // AREA markers get 500 m on each side and all others 200 m; for example, 200 m gives a
            // box about 400 m across.
            MapItem.Marker.Style.AREA -> 500
            else -> 200
          }

          // Only move the camera once the view has been laid out
          if (ViewCompat.isLaidOut(this)) {
            // Padding 0 fits the margin box exactly to the view's bounds.
            map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    markerOpts.position.getMarginBounds(margin), 0
                )

            )
          }
        }
      }
      MapItem.Marker.Type.USER_LOCATION -> {
        if (PermissionUtils.checkLocationPermission(context)) {
          // Without location permission this marker type adds nothing to the map.
          map.isMyLocationEnabled = true
        }
      }
      // A marker with no type is skipped.
      null -> Unit
    }
  }

  private fun MapItem.Marker.toMarkerOptions(): MarkerOptions? {
    // Returns null, and so no pin is added, if latitude, longitude or style is missing.
    return latitude?.let { myLatitude ->
      longitude?.let { myLongitude ->
        style?.let { myStyle ->
          val (icon, verticalAnchorPosition) = when (myStyle) {
            // The second value is the vertical anchor: 1 puts the icon's bottom edge on the point,
            // and 0.5 centres the icon on it.
            MapItem.Marker.Style.PRECISE -> Pair(R.drawable.ic_marker_listing_precise, 1f)
            MapItem.Marker.Style.APPROXIMATE -> Pair(R.drawable.ic_marker_listing_approximate, .5f)
            MapItem.Marker.Style.AREA -> Pair(R.drawable.ic_marker_listing_area, .5f)
          }

          val bitmapDescriptor = getBitmapFromVector(context, icon)
          val latLng = LatLng(myLatitude.toDouble(), myLongitude.toDouble())

          return MarkerOptions().anchor(.5f, verticalAnchorPosition)
              .position(latLng)
              .icon(bitmapDescriptor)
        }
      }
    }
  }

  private fun getBitmapFromVector(context: Context, @DrawableRes vectorDrawableResourceId: Int): BitmapDescriptor {
    // The vector is rasterised at its intrinsic size; if the resource yields no drawable, the
    // default map pin is used instead.
    val drawable = ResourcesCompat.getDrawable(context.resources, vectorDrawableResourceId, null)

    if (drawable != null) {
      val bitmap = Bitmap.createBitmap(
          drawable.intrinsicWidth,
          drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
      )

      val canvas = Canvas(bitmap)
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)

      return BitmapDescriptorFactory.fromBitmap(bitmap)
    } else {
      return BitmapDescriptorFactory.defaultMarker()
    }
  }

  /**
   * Moves distance metres north, east, south and west of the point, then pairs the south and west
   * extremes as one corner and north and east as the other.
   */
  private fun LatLng.getMarginBounds(distance: Int): LatLngBounds {
    val northCoordinate = computeOffset(this, distance, 0)
    val eastCoordinate = computeOffset(this, distance, 90)

    val southCoordinate = computeOffset(this, distance, 180)
    val westCoordinate = computeOffset(this, distance, 270)

    val southWest = LatLng(
        southCoordinate.latitude,
        westCoordinate.longitude

    )

    val northEast = LatLng(
        northCoordinate.latitude,
        eastCoordinate.longitude

    )

    return LatLngBounds(southWest, northEast)
  }

  private fun computeOffset(from: LatLng, distance: Int, heading: Int): LatLng {
    // Angular distance on a sphere of mean Earth radius; for example, 200 m gives about 3.14e-5
    // radians.
    val radialDistance = distance.toDouble() / 6371009.0
    val headingRadians = Math.toRadians(heading.toDouble())
    val fromLatRadians = Math.toRadians(from.latitude)
    val fromLngRadians = Math.toRadians(from.longitude)
    val cosDistance = Math.cos(radialDistance)
    val sinDistance = Math.sin(radialDistance)
    val sinFromLat = Math.sin(fromLatRadians)

    // Spherical destination-point formula: the sine of the target latitude, from start latitude,
    // angular distance and heading.
    val sinTo =
        cosDistance * sinFromLat + sinDistance * Math.cos(fromLatRadians) * Math.cos(headingRadians)

    val y = sinDistance * Math.cos(fromLatRadians) * Math.sin(headingRadians)
    val x = cosDistance - sinFromLat * sinTo
    // atan2 gives the longitude change; at heading 0 or 180, y is about 0, so the longitude stays
    // put.
    val dLng = Math.atan2(y, x)

    val toLat = Math.asin(sinTo)
    val toLng = fromLngRadians + dLng

    return LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng))
  }

  /**
   * Implemented by the host to record map taps.
   */
  interface AnalyticsCallback {
    fun onMapClick()
  }
}
