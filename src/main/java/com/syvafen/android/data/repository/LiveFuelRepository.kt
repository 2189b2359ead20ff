/*
 * Fetches live fuel details for one rental. The result is wrapped in a Response, so the caller
 * gets non-success status codes to check and they are not thrown.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.rental.LiveFuelResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class LiveFuelRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(FuelService::class.java) }

    suspend fun getFuelDetail(rentalID: Long) = service.getHome(rentalID)

    interface FuelService {
        @GET("dashboard/rentals/{rentalId}/fuel")
        suspend fun getHome(@Path("rentalId") rentalId: Long): Response<LiveFuelResponse>
    }
}
