/*
 * Sets up a GoogleMap instance for the search screen and applies its top padding. initGoogleMap
 * turns off built-in controls and the building and indoor layers, applies a raw-resource style,
 * and registers the marker-click handler. It also forwards map taps and camera start and idle
 * events to an optional listener. The my-location layer is enabled only when the permission check
 * passes. initMapPadding is a separate call that reserves space at the top of the map.
 */
package com.syvafen.android.presentation.search.helper

import android.content.Context
import com.zalnorex.voiturelib.R
import com.syvafen.android.controller.order.MapOrderViewController
import com.syvafen.android.domain.common.PermissionUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions

class GoogleMapHelper {

    companion object {

        @JvmStatic
        fun initGoogleMap(context: Context, googleMap: GoogleMap, onMarkerClickListener: GoogleMap.OnMarkerClickListener, listener: MapOrderViewController.MapListener?): GoogleMap {
            googleMap.uiSettings.isCompassEnabled = false
            googleMap.uiSettings.isMapToolbarEnabled = false
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.uiSettings.isIndoorLevelPickerEnabled = false

            // The style is loaded from a raw resource on every call, so each map set up through
            // this helper gets the same styling.
            val mapStyleOptions: MapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style)
            googleMap.setOnMarkerClickListener(onMarkerClickListener)
            googleMap.setMapStyle(mapStyleOptions)
            googleMap.isBuildingsEnabled = false
            googleMap.isIndoorEnabled = false

            // These listeners are registered even when listener is null; in that case each event
            // is received and ignored.
            googleMap.setOnMapClickListener {
                listener?.onMapClick()
            }

            googleMap.setOnCameraMoveStartedListener {
                // it is the Maps SDK reason code, which tells whether the move came from a user
                // gesture or from an animation.
                listener?.onCameraMoveStartedListener(it)
            }

            googleMap.setOnCameraIdleListener {
                listener?.onCameraIdleListener()
            }

            // The Maps SDK throws a SecurityException if the my-location layer is enabled without
            // location permission, so the layer stays off when the check fails.
            if (PermissionUtils.checkLocationPermission(context)) {
                googleMap.isMyLocationEnabled = true
            }

            // The instance passed in is configured in place and returned, so callers can chain on
            // it.
            return googleMap
        }

        @JvmStatic
        fun initMapPadding(googleMap: GoogleMap, context: Context) {
            val barPadding = context.resources.getDimensionPixelSize(R.dimen.order_picks_map_padding_top)
            // Map padding moves the logo, controls and camera centre below the top inset, so
            // content is not hidden behind the overlay there.
            googleMap.setPadding(0, barPadding, 0, 0)
        }

    }

}
