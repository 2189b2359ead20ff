/*
 * Looks up address and city suggestions from the server as RxJava Singles. The service is created
 * eagerly when the repository is constructed. The short address overload sends only the input
 * text, and the long overload forwards the optional filters.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.AutoCompleteResponse
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Single

class AutoCompleteRepository(context: Context) : AbstractRepository(context) {

    private val service: AutoCompleteService = create<AutoCompleteService>()

    private interface AutoCompleteService {

        // Retrofit leaves out any null query parameter, so each filter is sent only when the
        // caller gives it a value.
        @GET("autocomplete/address")
        fun getPlaces(
            @Query("input") query: String,
            @Query("delivery_points_of_interest_only") isPOIOnly: Boolean?,
            @Query("enable_google_places") enableGooglePlaces: Boolean?,
            @Query("enable_imprecise_addresses") enableImpreciseAddresses: Boolean?,
            @Query("country") country: String?,
        ): Single<AutoCompleteResponse>

        @GET("autocomplete/cities")
        fun getCities(@Query("input") query: String): Single<AutoCompleteResponse>
    }

    fun address(query: String): Single<AutoCompleteResponse> {
        // Passing null for all four filters leaves only the input query parameter in the request.
        return service.getPlaces(query, null, null, null, null)
    }

    fun address(
        query: String,
        isPOIOnly: Boolean?,
        enableGooglePlaces: Boolean?,
        enableImpreciseAddresses: Boolean?,
        country: String?,
    ): Single<AutoCompleteResponse> {
        return service.getPlaces(
            query,
            isPOIOnly,
            enableGooglePlaces,
            enableImpreciseAddresses,
            country
        )
    }

    /**
     * The city lookup takes only the input text and has no filter options.
     */
    fun city(query: String): Single<AutoCompleteResponse> {
        return service.getCities(query)
    }
}
