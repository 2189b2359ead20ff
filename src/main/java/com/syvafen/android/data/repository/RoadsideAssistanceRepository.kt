/*
 * Loads the roadside assistance page for a rental and submits a new assistance request. Both calls
 * go through a private Retrofit service that is created lazily on first use.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.raltatia.cobalt.model.SectionList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

@Suppress("SameParameterValue")
class RoadsideAssistanceRepository(context: Context) : AbstractRepository(context) {

    private val service: RoadsideAssistanceService by lazy { create(RoadsideAssistanceService::class.java) }

    suspend fun getRoadsideAssistance(rentalId: Long): SectionList =
        service.getRoadsideAssistance(rentalId)

    /**
     * Because the service method declares no return type, this returns Unit and any response body
     * is dropped.
     */
    suspend fun createRoadsideAssistanceRequest(rentalId: Long) =
        service.postRoadsideAssistanceRequest(rentalId)

    private interface RoadsideAssistanceService {
        // Retrofit fills the {id} path segment with rentalId, so rental 42 requests
        // dashboard/rentals/42/help/roadside_assistance_requests/new.
        @GET("dashboard/rentals/{id}/help/roadside_assistance_requests/new")
        suspend fun getRoadsideAssistance(@Path("id") rentalId: Long): SectionList

        // The request carries an empty object as its body
        @POST("dashboard/rentals/{id}/help/roadside_assistance_requests")
        suspend fun postRoadsideAssistanceRequest(@Path("id") rentalId: Long, @Body dummy: Any = Any())
    }
}
