/*
 * Drives the secondary-driver request flow for one rental through four Retrofit endpoints: an
 * intro as a SectionList, the blank form for a new request, submitting the filled form as a map,
 * and accepting an existing request by id. Reads return parsed bodies directly. Both writes get a
 * raw Response<Unit> that is passed to takeIfSuccessful, whose result is discarded, so callers
 * receive Unit.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.os.Parcelable

import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.utils.takeIfSuccessful
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

class SecondaryDriversRepository(context: Context) : AbstractRepository(context) {
    private val service by lazy { create(SecondaryDriversService::class.java) }

    suspend fun getIntro(rentalId: Long) = service.getIntro(rentalId)

    /**
     * The response nests the form under a "form" key, so FormWrapper is unwrapped and callers get
     * the Form alone.
     */
    suspend fun getNew(rentalId: Long) = service.getNew(rentalId).form

    suspend fun postNew(rentalId: Long, secondaryDrivers: Map<String, Any?>) {
        takeIfSuccessful(service.postNew(rentalId, secondaryDrivers))
    }

    suspend fun patchSecondaryDriversAccept(renalId: Long, requestId: Long) {
        takeIfSuccessful(service.patchSecondaryDriversAccept(renalId, requestId))
    }

    interface SecondaryDriversService {
        @GET("dashboard/rentals/{rental_id}/secondary_driver_requests/intro")
        suspend fun getIntro(
            @Path("rental_id") renalId: Long
        ): SectionList

        @GET("dashboard/rentals/{rental_id}/secondary_driver_requests/new")
        suspend fun getNew(
            @Path("rental_id") renalId: Long
        ): FormWrapper

        @POST("dashboard/rentals/{rental_id}/secondary_driver_requests")
        suspend fun postNew(
            @Path("rental_id") renalId: Long,
            @Body body: Map<String, @JvmSuppressWildcards Any?>
        ): Response<Unit>

        /**
         * Sends no body; both ids travel only in the path.
         */
        @PATCH("dashboard/rentals/{rental_id}/secondary_driver_requests/{request_id}/accept")
        suspend fun patchSecondaryDriversAccept(
            @Path("rental_id") renalId: Long,
            @Path("request_id") requestId: Long
        ): Response<Unit>

        @Parcelize
        data class FormWrapper(
            @SerializedName("form")
            val form: Form
        ) : Parcelable
    }
}
