/*
 * Loads the recharging fee request form for a rental and posts a completed request for the same
 * rental id. Both are suspend calls on a lazily created Retrofit service.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.recharging.RechargingFeeForm
import com.syvafen.android.data.model.recharging.RechargingFeeRequestResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class RechargingFeesRepository(context: Context) : AbstractRepository(context) {

    private val service: RechargingFeesService by lazy { create(RechargingFeesService::class.java) }

    suspend fun getRentalRechargingFeesForm(id: Long): RechargingFeeForm {
        return service.getRentalRechargingForm(id)
    }

    /**
     * The body is typed Any, so whatever object the caller passes goes to the converter as the
     * request body; its shape is not checked here.
     */
    suspend fun postFeeRequest(id: Long, body: Any): RechargingFeeRequestResponse {
        return service.postFeeRequest(id, body)
    }

    private interface RechargingFeesService {

        @GET("dashboard/rentals/{id}/recharging_fee_requests/new")
        suspend fun getRentalRechargingForm(@Path("id") id: Long): RechargingFeeForm

        @POST("dashboard/rentals/{id}/recharging_fee_requests")
        suspend fun postFeeRequest(
            @Path("id") id: Long,
            @Body body: Any
        ): RechargingFeeRequestResponse
    }
}
