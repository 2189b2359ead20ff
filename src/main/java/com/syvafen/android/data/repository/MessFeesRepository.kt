/*
 * Follows a two-step pattern for mess fee requests: get the new-request form for a rental, then
 * post the caller's body to create the request. Both results are unwrapped, so HTTP errors come
 * back as exceptions, and the Any body is serialized as given.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.mess.MessFeeForm
import com.syvafen.android.data.model.mess.MessFeeRequestResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class MessFeesRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(MessFeesService::class.java) }

    suspend fun getRentalMessFeesForm(rentalID: Long) = service.getRentalMessForm(rentalID)

    suspend fun postFeeRequest(rentalID: Long, body: Any) = service.postFeeRequest(rentalID, body)

    private interface MessFeesService {
        @GET("dashboard/rentals/{id}/mess_requests/new")
        suspend fun getRentalMessForm(@Path("id") id: Long): MessFeeForm

        @POST("dashboard/rentals/{id}/mess_requests")
        suspend fun postFeeRequest(@Path("id") id: Long, @Body body: Any): MessFeeRequestResponse
    }

}
