/*
 * Shows a static Google map for a MapItem passed in through the fragment arguments, and opens an
 * external itinerary for the first marker when the map or a marker is tapped. create stores the
 * item and title in a Bundle, onCreate reads them back, and onViewCreated hands them to
 * bindMapItem. bindMapItem waits for the GoogleMap, styles it, and adds a pin or the user's
 * location dot for each marker. The embedded MapView works only if each fragment lifecycle
 * callback is forwarded to it, which the overrides do. Hosts can swap the map for a status line
 * and loader through showLoadingAndState, showState and setState.
 */
package com.syvafen.android.presentation.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

class MapViewFragment : Fragment() {
    companion object {
        val TAG = MapViewFragment::class.java.simpleName

        /**
         * The bundle keys written here must match the ones onCreate reads; a null item is stored
         * as is and later hides the map.
         */
        fun create(item: MapItem?, title: String?) = MapViewFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable("MapViewFragment.ITEM", item)
            bundle.putString("MapViewFragment.TITLE", title)
            this.arguments = bundle
        }

        /**
         * The older generic sections' map item (LocationInfoItemView): the same markers, drawn as
         * this fragment draws the component's.
         */
        fun create(item: com.syvafen.android.data.model.common.items.MapItem?, title: String?): MapViewFragment =
            create(item?.let {
                // Each marker's type and style are mapped by enum name with valueOf, so a name
                // missing from the target enum throws IllegalArgumentException; null markers,
                // types and styles stay null.
                MapItem(carTitle = it.carTitle, markers = it.markers?.map { marker ->
                    MapItem.Marker(marker.type?.let { type -> MapItem.Marker.Type.valueOf(type.name) },
                        marker.style?.let { style -> MapItem.Marker.Style.valueOf(style.name) },
                        marker.latitude, marker.longitude)
                })
            }, title)
    }

    /**
     * Notified only for taps on the map surface, before the itinerary opens; marker taps do not
     * call it.
     */
    var analyticsCallback: AnalyticsCallback? = null

    /**
     * Filled from the arguments in onCreate and set again in bindMapItem; onItineraryClick reads
     * its first marker.
     */
    private var mapItem: MapItem? = null
    private var title: String? = null

    private val mapStateView by bind<TextView>(R.id.open_car_location_map_state)
    private val mapLoader by bind<View>(R.id.open_car_location_map_loader)
    private val mapView by bind<MapView>(R.id.map)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

        if (null != bundle) {
            mapItem = bundle.getParcelable("MapViewFragment.ITEM")
            title = bundle.getString("MapViewFragment.TITLE")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView keeps its own state, so it gets the same bundle that onViewCreated later passes
        // to mapView.onCreate. Once the view is destroyed the MapView is too, so nothing is saved.
        if (view != null) mapView.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before getMapAsync and the other forwarded calls; savedInstanceState is
        // the bundle that onSaveInstanceState filled.
        mapView.onCreate(savedInstanceState)

        bindMapItem(mapItem)
        bindTitle(title)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The MapView lives only as long as the fragment's view, so it is destroyed here rather
        // than in onDestroy.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 2 is handled: if addMyLocationMarker had to ask and access is now granted, the
        // location layer is turned on for the loaded map.
        when (requestCode) {
            // Request code used by addMyLocationMarker
            2 -> {
                if (PermissionUtils.checkLocationPermission(requireActivity())) {
                    mapView.getMapAsync { map -> map.isMyLocationEnabled = true }
                }
            }
        }
    }

    private fun bindMapItem(mapItem: MapItem?) {
        Timber.d("bindMapItem $mapItem")
        this.mapItem = mapItem

        // With a null item the map is hidden and never loaded; otherwise it becomes visible only
        // after the async callback has drawn the markers.
        if (null != mapItem) {
            mapView.getMapAsync { map ->
                initGoogleMap(map)

                // Runs before the markers are added, since their icons are built with
                // BitmapDescriptorFactory.
                MapsInitializer.initialize(this.context as FragmentActivity)

                mapItem.markers?.forEach { marker -> addMarker(marker, map) }

                mapView.visibility = View.VISIBLE
            }
        } else {
            mapView.visibility = View.GONE
        }

        // In both branches the status text and loader from showLoadingAndState or showState are
        // hidden.
        mapStateView.visibility = View.GONE
        mapLoader.visibility = View.GONE
    }

    private fun bindTitle(title: String?) {
        this.title = title
    }

    fun onItineraryClick() {
        // Only the first marker counts; if it has no latitude or longitude, for example a
        // USER_LOCATION marker, the tap does nothing.
        val marker = mapItem?.markers?.getOrNull(0)
        marker?.let { m ->
            val lat = m.latitude
            val lng = m.longitude

            if (null != lat && null != lng) {
                URLUtils.openLocation(requireActivity(), lat, lng, title)
            }
        }
    }

    private fun initGoogleMap(map: GoogleMap) {
        Timber.d("initGoogleMap")
        val loadRawResourceStyle =
            MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.map_style)
        map.setMapStyle(loadRawResourceStyle)

        map.setOnMapClickListener { analyticsCallback?.onMapClick(); onItineraryClick() }

        // Returning false keeps the map's default marker behaviour in addition to opening the
        // itinerary.
        map.setOnMarkerClickListener { onItineraryClick(); return@setOnMarkerClickListener false }

        map.isBuildingsEnabled = false
        map.isIndoorEnabled = false

        map.uiSettings.apply {
            isCompassEnabled = false
            isMapToolbarEnabled = false
            isMyLocationButtonEnabled = false
            isIndoorLevelPickerEnabled = false
            // With every gesture off, the map can't be panned or zoomed, so the camera set in
            // addPinMarker stays fixed.
            setAllGesturesEnabled(false)
        }
    }

    private fun addMarker(marker: MapItem.Marker, map: GoogleMap) {
        Timber.d("addMarker $marker")
        when (marker.type) {
            MapItem.Marker.Type.PIN -> addPinMarker(marker, map)
            // Any other type, including null, is only logged.
            MapItem.Marker.Type.USER_LOCATION -> addMyLocationMarker(map)
            else -> Timber.w("Unsupported marker.")
        }
    }

    @SuppressLint("MissingPermission")
    private fun addMyLocationMarker(map: GoogleMap) {
        if (PermissionUtils.checkLocationPermission(requireActivity())) {
            map.isMyLocationEnabled = true
        } else {
            // The answer arrives in onRequestPermissionsResult with this same code 2.
            PermissionUtils.requestLocationPermission(this, 2)
        }
    }

    private fun addPinMarker(marker: MapItem.Marker, map: GoogleMap) {
        val markerOptions = toMarkerOptions(marker)
        markerOptions?.let { mo ->
            map.addMarker(mo)

            // Every pin moves the camera, so with several pins the view ends centred on the last
            // one at zoom 15.
            val zoomLevel = 15f
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mo.position, zoomLevel))
        }
    }

    private fun toMarkerOptions(marker: MapItem.Marker): MarkerOptions? {
        val mLatitude = marker.latitude
        val mLongitude = marker.longitude

        // A marker without coordinates or a style yields null, and addPinMarker skips it.
        if (null == mLatitude || null == mLongitude) {
            return null
        }

        val mStyle = marker.style

        if (null == mStyle) {
            return null
        }

        // Each style maps to an icon and a vertical anchor: 0.5 centres the icon on the point,
        // while PRECISE uses 1 so the icon's bottom edge sits on it.
        val style = when (mStyle) {
            MapItem.Marker.Style.AREA -> Pair<Int, Float>(R.drawable.ic_map_marker_area, 0.5f)
            MapItem.Marker.Style.APPROXIMATE -> Pair<Int, Float>(
                R.drawable.ic_map_marker_approximate,
                0.5f
            )
            MapItem.Marker.Style.APPROXIMATE_MEET_OWNER -> Pair<Int, Float>(
                R.drawable.ic_map_marker_meet_owner_approximate,
                0.5f
            )
            MapItem.Marker.Style.APPROXIMATE_CONNECT -> Pair<Int, Float>(
                R.drawable.ic_map_marker_connect_approximate,
                0.5f
            )
            MapItem.Marker.Style.PRECISE -> Pair<Int, Float>(R.drawable.ic_map_marker_precise, 1f)
        }

        val (markerResId, verticalAnchor) = style
        val icon = getBitmapFromVector(requireContext(), markerResId)
        val markerOptions = MarkerOptions()
            .anchor(0.5f, verticalAnchor)
            .position(LatLng(mLatitude.toDouble(), mLongitude.toDouble()))
            .icon(icon)
        return markerOptions

    }

    private fun getBitmapFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        // Vector drawables are drawn onto a bitmap because the marker icon must be a bitmap
        // descriptor; a missing resource falls back to the default marker.
        val vectorDrawable = ResourcesCompat.getDrawable(context.resources, vectorResId, null)

        if (vectorDrawable == null) {
            return BitmapDescriptorFactory.defaultMarker()
        }

        // The bitmap takes the drawable's intrinsic size, which must be positive, since
        // createBitmap rejects zero or negative dimensions.
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun showLoadingAndState() {
        // INVISIBLE keeps the map's space in the layout while the status line and loader are
        // shown.
        mapView.visibility = View.INVISIBLE
        mapStateView.visibility = View.VISIBLE
        mapLoader.visibility = View.VISIBLE
    }

    fun showState() {
        mapView.visibility = View.INVISIBLE
        mapStateView.visibility = View.VISIBLE
        mapLoader.visibility = View.GONE
    }

    /**
     * Both overloads put the drawable at the start of the status text; the zeros leave the other
     * three sides empty.
     */
    fun setState(stringResId: Int, drawableResId: Int) {
        mapStateView.setText(stringResId)
        mapStateView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
    }

    fun setState(message: String, drawableResId: Int) {
        mapStateView.text = message
        mapStateView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
    }

    interface AnalyticsCallback {
        fun onMapClick()
    }
}
