/*
 * Reads and updates the distance plan of a booking that belongs either to a pick or to a match.
 * The type string selects the endpoint family, and the id fills its path. Updates send a
 * DistancePlanBody that carries only the additional distance. The service is private to this
 * repository and created lazily on first use.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.os.Parcelable

import com.syvafen.android.data.model.payment.DistancePlan
import com.syvafen.android.data.model.payment.DistancePlanResponse
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

class DistancePlanRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(DistancePlanService::class.java) }

    suspend fun getDistancePlan(id: Long, type: String?): DistancePlan {
        // Only the exact string picks selects the picks endpoints; null or any other value, such
        // as matches, falls through to the matches endpoints. patchBookingOptions applies the same
        // rule.
        return if (type == "picks") service.getPicksDistancePlan(id) else service.getMatchesDistancePlan(id)
    }

    suspend fun patchBookingOptions(id: Long, type: String?, body: DistancePlanBody?): DistancePlanResponse {
        return if (type == "picks") service.patchPicksBookingOptions(id, body) else service.patchMatchesBookingOptions(id, body)
    }

    private interface DistancePlanService {

        @GET("matches/{id}/booking/options/distance_plan")
        suspend fun getMatchesDistancePlan(@Path("id") id: Long): DistancePlan

        /**
         * Updates go to the booking options path rather than the distance_plan path used for
         * reading.
         */
        @PATCH("matches/{id}/booking/options")
        suspend fun patchMatchesBookingOptions(
            @Path("id") id: Long,
            @Body body: DistancePlanBody?
        ): DistancePlanResponse

        @GET("picks/{id}/booking/options/distance_plan")
        suspend fun getPicksDistancePlan(@Path("id") id: Long): DistancePlan

        @PATCH("picks/{id}/booking/options")
        suspend fun patchPicksBookingOptions(
            @Path("id") id: Long,
            @Body body: DistancePlanBody?
        ): DistancePlanResponse
    }

    /**
     * Serialises as a nested form, so an additionalDistance of 500 is sent as
     * {"distance_plan_form":{"additional_distance":500}}.
     */
    class DistancePlanBody(additionalDistance: Long) {
        @SerializedName("distance_plan_form")
        private val distancePlanForm: DistancePlanForm = DistancePlanForm(additionalDistance)

        @Parcelize
        data class DistancePlanForm(
            @SerializedName("additional_distance")
            private val additionalDistance: Long
        ) : Parcelable
    }
}
