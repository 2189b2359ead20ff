/*
 * Fetches the toll details for one rental as a SectionList through one Retrofit GET endpoint, with
 * the rental id placed in the URL path.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.raltatia.cobalt.model.SectionList

import retrofit2.http.GET
import retrofit2.http.Path

class RentalTollsRepository(context: Context) : AbstractRepository(context) {
    /**
     * The service is only built on first access, not when the repository is constructed.
     */
    private val service by lazy { create(RentalTollsService::class.java) }

    suspend fun getRentalTolls(rentalId: Long) = service.getRentalTolls(rentalId)

    interface RentalTollsService {
        @GET("dashboard/rentals/{rental_id}/tolls_details")
        suspend fun getRentalTolls(@Path("rental_id") rentalId: Long): SectionList
    }
}
