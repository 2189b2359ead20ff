/*
 * Asks the server whether a car is available between two moments. The public method takes
 * java.util.Date values, and each one is split into a date part and a time part by the DateUtils
 * extensions. The four pieces go out as separate query parameters on a suspend Retrofit call that
 * is created lazily.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.search.CarAvailabilityResponse
import com.syvafen.android.utils.DateUtils
import java.time.LocalDate
import java.time.LocalTime
import java.util.Date
import retrofit2.http.GET
import retrofit2.http.Query

class CarAvailabilityRepository(context: Context) : AbstractRepository(context) {
    private val service by lazy { create<CarAvailabilityService>() }

    private interface CarAvailabilityService {
        /**
         * A null carId is left out of the query. Retrofit turns each LocalDate and LocalTime into
         * a query string through the configured converters, or through toString if there are none.
         */
        @GET("request_availability")
        suspend fun getAvailability(
            @Query("car_id") carId: Long?,
            @Query("start_date") startDate: LocalDate,
            @Query("start_time") startTime: LocalTime,
            @Query("end_date") endDate: LocalDate,
            @Query("end_time") endTime: LocalTime
        ): CarAvailabilityResponse
    }

    suspend fun getAvailability(carId: Long?, startDate: Date, endDate: Date): CarAvailabilityResponse {
        // The start and end instants each become two parameters, giving four time values in all,
        // and both halves of an instant come from the same Date.
        return service.getAvailability(
            carId,
            with(DateUtils) { startDate.toLocalDate() },
            with(DateUtils) { startDate.toLocalTime() },
            with(DateUtils) { endDate.toLocalDate() },
            with(DateUtils) { endDate.toLocalTime() }
        )
    }
}
