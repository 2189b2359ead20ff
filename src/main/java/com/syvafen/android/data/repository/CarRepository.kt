/*
 * Loads a car's section list, either directly by car id with an optional booking window, location
 * and program, or through a rental. It also starts instant bookings and fetches reviews.
 * Repository methods split the OrderRequest start and end values into separate date and time query
 * parameters before calling CarService, which is created when the repository is built. The Gson
 * setup is extended so that BannerIcon values in responses go through BannerIconDeserializer.
 * Booking and review calls return Rx Observables, while the two section list loads suspend.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.BannerIcon
import com.syvafen.android.data.model.OrderResponse
import com.syvafen.android.data.model.Review
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.json.deserializer.BannerIconDeserializer
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.model.SectionList
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import java.time.LocalDate
import java.time.LocalTime

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

class CarRepository(context: Context?) : AbstractRepository(context) {

    private val carService = create(CarService::class.java)

    interface CarService {

        @GET("cars/{carId}")
        suspend fun getCar(
            @Path("carId") carId: Long,
            @Query("start_date") startDate: LocalDate?,
            @Query("start_time") startTime: LocalTime?,
            @Query("end_date") endDate: LocalDate?,
            @Query("end_time") endTime: LocalTime?,
            @Query("longitude") longitude: Double?,
            @Query("latitude") latitude: Double?,
            @Query("program") program: Program?
        ): SectionList

        @GET("rentals/{rentalId}/car")
        suspend fun getCarFromRental(
            @Path("rentalId") rentalId: Long,
            @Query("rebook_car") rebookCar: Boolean
        ): SectionList

        // The value named registrationWizardDisplayed is sent as profile_wizard_completed. The
        // parameters after bypass_order_contains_company_car_check default to null, so callers
        // that omit them send no rebook or date query parameters.
        @POST("cars/{carId}/instant_booking")
        fun instantBook(
            @Path("carId") carId: Long,
            @Query("profile_wizard_completed") registrationWizardDisplayed: Boolean?,
            @Query("bypass_order_contains_company_car_check") bypassContainsCompanyCarCheck: Boolean?,
            @Query("rebook_car") rebookCar: Boolean? = null,
            @Query("start_date") startDate: LocalDate? = null,
            @Query("start_time") startTime: LocalTime? = null,
            @Query("end_date") endDate: LocalDate? = null,
            @Query("end_time") endTime: LocalTime? = null
        ): Observable<OrderResponse>

        @GET("cars/{carId}/reviews")
        fun getReviews(@Path("carId") carId: Long): Observable<ReviewsResponse>

    }

    /**
     * Calls super first so the base adapters stay registered, then adds the BannerIcon
     * deserializer for this repository's responses.
     */
    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        super.registerTypeAdapter(gsonBuilder)

        gsonBuilder.registerTypeAdapter(
            BannerIcon::class.java,
            BannerIconDeserializer()
        )
    }

    /**
     * A null request, or a null start or end on it, yields null date and time parameters, which
     * are left out of the query. A non-null start produces both start_date and start_time from the
     * same value.
     */
    suspend fun getCar(carId: Long, request: OrderRequest?, program: Program?): SectionList {
        return carService
            .getCar(
                carId,
                request?.startDate?.let { with(DateUtils) { it.toLocalDate() } },
                request?.startDate?.let { with(DateUtils) { it.toLocalTime() } },
                request?.endDate?.let { with(DateUtils) { it.toLocalDate() } },
                request?.endDate?.let { with(DateUtils) { it.toLocalTime() } },
                request?.longitude,
                request?.latitude,
                program
            )
    }

    suspend fun getCarFromRental(rentalId: Long, rebookCar: Boolean): SectionList {
        return carService.getCarFromRental(rentalId, rebookCar)
    }

    /**
     * Converts the order's dates the same way as getCar and passes every optional booking
     * parameter explicitly, including rebookCar.
     */
    fun rebookInstantBook(
        carId: Long,
        registrationWizardDisplayed: Boolean,
        bypassContainsCompanyCarCheck: Boolean,
        rebookCar: Boolean,
        orderRequest: OrderRequest
    ): Observable<OrderResponse> {
        val startDate = orderRequest.startDate?.let { with(DateUtils) { it.toLocalDate() } }
        val startTime = orderRequest.startDate?.let { with(DateUtils) { it.toLocalTime() } }
        val endDate = orderRequest.endDate?.let { with(DateUtils) { it.toLocalDate() } }
        val endTime = orderRequest.endDate?.let { with(DateUtils) { it.toLocalTime() } }

        return carService.instantBook(
            carId,
            registrationWizardDisplayed,
            bypassContainsCompanyCarCheck,
            rebookCar,
            startDate,
            startTime,
            endDate,
            endTime
        )
    }

    /**
     * Passes only the three required values, so the rebook flag and booking window fall back to
     * their null defaults and are not sent.
     */
    fun instantBook(
        carId: Long,
        registrationWizardDisplayed: Boolean,
        bypassContainsCompanyCarCheck: Boolean
    ): Observable<OrderResponse> {
        return carService.instantBook(
            carId,
            registrationWizardDisplayed,
            bypassContainsCompanyCarCheck
        )
    }

    /**
     * Unwraps the reviews list from the response; a response without a reviews field yields null.
     */
    fun getReviews(carId: Long): Observable<List<Review>?> {
        return carService.getReviews(carId).map { it?.reviews }
    }

    /**
     * The list is read from the reviews key. The private setter keeps it read-only to other code,
     * while Gson fills the field directly.
     */
    class ReviewsResponse {
        @SerializedName("reviews")
        var reviews: List<Review>? = null
            private set
    }
}
