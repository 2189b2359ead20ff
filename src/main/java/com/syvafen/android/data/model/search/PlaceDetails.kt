/*
 * Reads address parts out of a geocoding result and carries the result through a Parcel. Each
 * derived part is looked up in the component list. writeToParcel flattens the components and the
 * optional location using a count and a presence flag, and CREATOR reads them back in exactly that
 * order.
 */
package com.syvafen.android.data.model.search

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A geocoding result (Google's geocode/json): the place id, the formatted address, the address
 * components by type and the location. The parts of the address are read from the components:
 * country gives the country code, the other parts their long names.
 */
class PlaceDetails(
    @SerializedName("place_id") val id: String?,
    @SerializedName("formatted_address") val formattedAddress: String?,
    @SerializedName("address_components") private val addressComponents: List<AddressComponent>?,
    @SerializedName("geometry") private val geometry: Geometry?
) : Parcelable {

    /**
     * Null when the geometry or its location is absent.
     */
    val latitude: Double? get() = geometry?.location?.lat
    val longitude: Double? get() = geometry?.location?.lng
    /** Empty when the result has no locality component. */
    val locality: String get() = component("locality")?.longName.orEmpty()
    /**
     * The only part read from shortName; the others use longName.
     */
    val country: String? get() = component("country")?.shortName
    val subdivision: String? get() = component("administrative_area_level_1")?.longName
    val route: String? get() = component("route")?.longName
    val streetNumber: String? get() = component("street_number")?.longName
    val postalCode: String? get() = component("postal_code")?.longName

    /**
     * The first component whose types list holds the type wins, for example types ["locality",
     * "political"] matches "locality". A component with null types never matches, and a null list
     * gives null.
     */
    private fun component(type: String) = addressComponents?.firstOrNull { it.types?.contains(type) == true }

    class AddressComponent(
        @SerializedName("long_name") val longName: String?,
        @SerializedName("short_name") val shortName: String?,
        @SerializedName("types") val types: List<String>?
    )

    class Geometry(@SerializedName("location") val location: Location?)

    class Location(@SerializedName("lat") val lat: Double, @SerializedName("lng") val lng: Double)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(formattedAddress)
        /**
         * A null component list is written as zero components, so it comes back as an empty list
         * rather than null.
         */
        val components = addressComponents.orEmpty()
        parcel.writeInt(components.size)
        for (c in components) {
            parcel.writeString(c.longName)
            parcel.writeString(c.shortName)
            parcel.writeStringList(c.types)
        }
        val location = geometry?.location
        /**
         * Writes flag 1 followed by lat and lng, or flag 0 alone. A Geometry whose location is
         * null is written as 0 and comes back as a null geometry.
         */
        parcel.writeInt(if (location == null) 0 else 1)
        if (location != null) {
            parcel.writeDouble(location.lat)
            parcel.writeDouble(location.lng)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceDetails> = object : Parcelable.Creator<PlaceDetails> {
            override fun createFromParcel(parcel: Parcel): PlaceDetails {
                val id = parcel.readString()
                val formattedAddress = parcel.readString()
                // The count comes first, then for each component its longName, shortName and
                // types, in the order writeToParcel used.
                val components = List(parcel.readInt()) {
                    AddressComponent(parcel.readString(), parcel.readString(), parcel.createStringArrayList())
                }
                val geometry = if (parcel.readInt() == 0) null else Geometry(Location(parcel.readDouble(), parcel.readDouble()))
                return PlaceDetails(id, formattedAddress, components, geometry)
            }

            override fun newArray(size: Int): Array<PlaceDetails?> = arrayOfNulls(size)
        }
    }
}
