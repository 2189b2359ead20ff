package com.syvafen.android.domain.search.helper

import android.location.Location
import android.os.Bundle
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.search.PlaceDetails
import com.google.android.gms.maps.model.LatLng
import java.util.Date

/**
 * Sets where and when a search request looks: an address and its place, a point, the device's
 * location, and the launch extras SearchFragment's companion writes.
 */
object OrderRequestHelper {

    // The keys SearchFragment's companion setters write (SearchFragment.ADDRESS and the others).
    private const val START_DATE = "SearchFragment.START_DATE"
    private const val END_DATE = "SearchFragment.END_DATE"
    private const val LATITUDE = "SearchFragment.LATITUDE"
    private const val LONGITUDE = "SearchFragment.LONGITUDE"
    private const val CAR_TYPES = "SearchFragment.CAR_TYPES"
    private const val PICKUP_METHOD = "SearchFragment.PICKUP_METHOD"

    // The filter identifiers the car types and pickup method extras preset.
    private const val FILTER_CAR_TYPES = "car_types"
    private const val FILTER_PICKUP_METHOD = "pickup_method"

    /** Forgets where the request looks, before a new place is set. */
    @JvmStatic
    fun clearAddress(orderRequest: OrderRequest) {
        orderRequest.address = null
        orderRequest.addressSource = null
        orderRequest.latitude = null
        orderRequest.longitude = null
        orderRequest.cityDisplayName = null
        orderRequest.isGeolocated = false
        orderRequest.requestedViewport = null
    }

    /**
     * Applies the launch extras other than the address: dates, a point, and the car types and
     * pickup method, which preset the matching filters. Absent extras change nothing.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setExtras(orderRequest: OrderRequest, orderRequestFilters: HashMap<String, Any>, extras: Bundle): OrderRequest {
        (extras.getSerializable(START_DATE) as? Date)?.let { orderRequest.startDate = it }
        (extras.getSerializable(END_DATE) as? Date)?.let { orderRequest.endDate = it }
        if (extras.containsKey(LATITUDE) && extras.containsKey(LONGITUDE)) {
            orderRequest.latitude = extras.getDouble(LATITUDE)
            orderRequest.longitude = extras.getDouble(LONGITUDE)
        }
        extras.getStringArrayList(CAR_TYPES)?.let { orderRequestFilters[FILTER_CAR_TYPES] = ArrayList(it) }
        extras.getString(PICKUP_METHOD)?.let { orderRequestFilters[FILTER_PICKUP_METHOD] = it }
        return orderRequest
    }

    /** Looks around a point (the map's centre); a null point changes nothing. */
    @JvmStatic
    fun setLatLng(orderRequest: OrderRequest, latLng: LatLng?) {
        latLng ?: return
        orderRequest.latitude = latLng.latitude
        orderRequest.longitude = latLng.longitude
    }

    /** Looks around the device's location. */
    @JvmStatic
    fun setLocation(orderRequest: OrderRequest, location: Location) {
        orderRequest.latitude = location.latitude
        orderRequest.longitude = location.longitude
        orderRequest.isGeolocated = true
    }

    /**
     * Looks at a place fetched from its details, under the name the user chose (or the place's
     * own address when there is none).
     */
    @JvmStatic
    fun setPlaceDetailsAndAddress(orderRequest: OrderRequest, placeDetails: PlaceDetails, address: String?) {
        orderRequest.address = address ?: placeDetails.formattedAddress
        orderRequest.latitude = placeDetails.latitude
        orderRequest.longitude = placeDetails.longitude
        orderRequest.countryScope = placeDetails.country
        orderRequest.cityDisplayName = placeDetails.locality.ifEmpty { null }
    }

    /** Looks at an auto-complete result that carries its own coordinates. */
    @JvmStatic
    fun setPlaceDetails(orderRequest: OrderRequest, autoCompleteResult: AutoCompleteResult) {
        orderRequest.address = autoCompleteResult.name
        orderRequest.addressSource = autoCompleteResult.sourceType
        orderRequest.latitude = autoCompleteResult.latitude
        orderRequest.longitude = autoCompleteResult.longitude
        autoCompleteResult.country?.let { orderRequest.countryScope = it }
    }
}
