package com.raltatia.cobalt.utils

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.raltatia.cobalt.model.MapItem
import kotlin.math.cos

private const val METERS_PER_DEGREE_OF_LATITUDE = 111_320.0

/**
 * How far around a marker the map shows, in meters: 500 m for an area, 200 m otherwise (as the
 * app's own map view does).
 */
private fun MapItem.Marker.Style.marginMeters(): Double = when (this) {
    MapItem.Marker.Style.AREA -> 500.0
    else -> 200.0
}

/**
 * The box around this point, [style]'s margin away on each side.
 */
fun LatLng.getMarginBounds(style: MapItem.Marker.Style): LatLngBounds {
    val meters = style.marginMeters()
    val latitudeDelta = meters / METERS_PER_DEGREE_OF_LATITUDE
    val longitudeDelta = meters / (METERS_PER_DEGREE_OF_LATITUDE * cos(Math.toRadians(latitude)))
    return LatLngBounds(
        LatLng(latitude - latitudeDelta, longitude - longitudeDelta),
        LatLng(latitude + latitudeDelta, longitude + longitudeDelta),
    )
}

/**
 * The marker icon of a style: a pin for a precise position, other colours for approximate ones.
 */
@Suppress("UNUSED_PARAMETER")
fun MapItem.Marker.Style.toMarkerIcon(context: Context): BitmapDescriptor =
    BitmapDescriptorFactory.defaultMarker(
        when (this) {
            MapItem.Marker.Style.PRECISE -> BitmapDescriptorFactory.HUE_VIOLET
            MapItem.Marker.Style.APPROXIMATE -> BitmapDescriptorFactory.HUE_AZURE
            MapItem.Marker.Style.APPROXIMATE_MEET_OWNER -> BitmapDescriptorFactory.HUE_ORANGE
            MapItem.Marker.Style.APPROXIMATE_CONNECT -> BitmapDescriptorFactory.HUE_CYAN
            MapItem.Marker.Style.AREA -> BitmapDescriptorFactory.HUE_GREEN
        }
    )

/**
 * Where the icon sits on its point, vertically: the precise pin's tip (its bottom) is on it, the
 * area and approximate icons are centred on it.
 */
fun MapItem.Marker.Style.toIconAnchorY(): Float = when (this) {
    MapItem.Marker.Style.PRECISE -> 1f
    else -> 0.5f
}

/**
 * Opens the itinerary to this marker in a map app; a marker without coordinates opens nothing.
 */
fun MapItem.Marker.onItineraryClick(context: Context, carTitle: String?) {
    val latitude: Float = latitude ?: return
    val longitude: Float = longitude ?: return
    URLUtils.openLocation(context, latitude, longitude, carTitle)
}
