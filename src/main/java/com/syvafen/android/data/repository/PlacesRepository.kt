/*
 * Looks up addresses through a geocoding web API by place id, by coordinates, or by city name
 * within a country. It builds its own OkHttp client and Retrofit instance with the default Gson
 * converter instead of deriving from AbstractRepository, and takes the base URL from Env when Env
 * gives one. Each lookup adds the current language and the build's API key and keeps only the
 * first result. PlaceDetailsResult wraps the response and can also be written to and read from a
 * Parcel.
 */
package com.syvafen.android.data.repository

import android.os.Parcel
import android.os.Parcelable

import com.zalnorex.voiturelib.BuildConfig
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.search.PlaceDetails
import com.syvafen.android.domain.common.LanguageUtils
import com.google.gson.annotations.SerializedName

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class PlacesRepository {

    private val service: PlacesService

    init {
        val client = OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

        // When Env.getGeocodingUrl() returns null, the fixed public geocoding base is used
        // instead; Retrofit requires the base URL to end with a slash.
        service = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Env.getGeocodingUrl() ?: "https://maps.googleapis.com/maps/api/")
                .build()
                .create(PlacesService::class.java)
    }

    /**
     * Null when the reply has no results list or an empty one.
     */
    suspend fun details(placeId: String): PlaceDetails? =
            service.getDetails(placeId, LanguageUtils.getCurrentLanguage(), BuildConfig.GOOGLE_PLACE_API_KEY).results?.firstOrNull()

    /**
     * The address at a position (reverse geocoding): the first result, or null.
     */
    suspend fun details(latitude: Double, longitude: Double): PlaceDetails? =
            service.getDetailsAt("$latitude,$longitude", LanguageUtils.getCurrentLanguage(), BuildConfig.GOOGLE_PLACE_API_KEY).results?.firstOrNull()

    /**
     * Geocodes the locality text again, filtered to that country and locality. For country FR and
     * locality Lyon, the components are country:FR|locality:Lyon.
     */
    suspend fun detailsCity(details: PlaceDetails): PlaceDetails? {
        val address = details.locality
        val components = "country:${details.country}|locality:${details.locality}"

        return service.getDetailsCity(
                address,
                components,
                LanguageUtils.getCurrentLanguage(),
                BuildConfig.GOOGLE_PLACE_API_KEY
        ).results?.firstOrNull()
    }

    companion object

    private interface PlacesService {
        @GET("geocode/json")
        suspend fun getDetailsCity(
                @Query(value = "address") address: String,
                @Query(value = "components") components: String,
                @Query(value = "language") language: String,
                @Query(value = "key") key: String
        ): PlaceDetailsResult

        /**
         * The caller joins two Kotlin Double texts with a comma, so 48.85 and 2.35 give
         * "48.85,2.35"; Double.toString always uses a dot, whatever the locale.
         */
        @GET("geocode/json")
        suspend fun getDetailsAt(
                @Query(value = "latlng") latLng: String,
                @Query(value = "language") language: String,
                @Query(value = "key") key: String
        ): PlaceDetailsResult

        @GET("geocode/json")
        suspend fun getDetails(
                @Query(value = "place_id") id: String,
                @Query(value = "language") language: String,
                @Query(value = "key") key: String
        ): PlaceDetailsResult

    }

    /**
     * Only the results field is read from the JSON reply.
     */
    data class PlaceDetailsResult(
            @SerializedName("results")
            val results: List<PlaceDetails>?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        // Layout: presence flag, then size and each item when the list is present
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Copied to a local so that the null check smart-casts the list.
            val results = results
            if (results == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // The count is written before the items so that createFromParcel knows how many to
                // read. For two places, the parcel holds 1, then 2, then each place in order.
                dest.writeInt(results.size)
                for (details in results) {
                    details.writeToParcel(dest, flags)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PlaceDetailsResult> = object : Parcelable.Creator<PlaceDetailsResult> {
                override fun createFromParcel(source: Parcel): PlaceDetailsResult {
                    // Reads must mirror writeToParcel exactly: the flag, then the size, then the
                    // items through PlaceDetails.CREATOR. Changing one side without the other
                    // misreads every later value.
                    val list = if (source.readInt() == 0) {
                        null
                    } else {
                        val size = source.readInt()
                        ArrayList<PlaceDetails>(size).apply {
                            repeat(size) {
                                add(PlaceDetails.CREATOR.createFromParcel(source))
                            }
                        }
                    }
                    return PlaceDetailsResult(list)
                }

                override fun newArray(size: Int): Array<PlaceDetailsResult?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
