/*
 * Wraps the rental dashboard endpoints: the listing, quick search, rental pages, help and tolling
 * guides, extensions and cancellations. Calls go through one lazily created Retrofit service. The
 * registerTypeAdapter override adds DayOfWeek and TimeZone deserializers to the GsonBuilder before
 * calling the base version. Most methods pass their arguments straight through, with a mix of
 * RxJava Single, coroutine Deferred and suspend styles. The exceptions are searchRental, which
 * unwraps rows; getRental, which picks the imported or the regular rental; and
 * getCancellationOptions, which builds its choices locally instead of asking the network.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.GenericSectionList
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.model.rental.SearchRentalItem
import com.syvafen.android.data.model.rental.SearchRentalResponse
import com.syvafen.android.data.model.rental.cancellation.CancellationOptions
import com.syvafen.android.data.model.rental.cancellation.CancellationRequest
import com.syvafen.android.data.model.rental.cancellation.GetCancellationResponse
import com.syvafen.android.data.model.rental.cancellation.PostCancellationResponse
import com.syvafen.android.data.model.rental.extension.RentalExtension
import com.syvafen.android.data.model.rental.extension.RentalExtensionMaximumEndsAt
import com.syvafen.android.data.model.rental.extension.RentalExtensionPreview
import com.syvafen.android.data.model.serialization.DayOfWeekDeserializer
import com.syvafen.android.data.model.serialization.TimeZoneDeserializer
import com.syvafen.android.presentation.rental.cancellation.composable.CancellationOptionsRadioGroupValue
import com.raltatia.cobalt.model.SectionList
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single
import java.time.DayOfWeek
import java.time.OffsetDateTime
import java.util.TimeZone

class RentalRepository(context: Context) : AbstractRepository(context) {

    private val service: RentalDashboardService by lazy {
        create(RentalDashboardService::class.java)
    }

    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        gsonBuilder.registerTypeAdapter(DayOfWeek::class.java, DayOfWeekDeserializer())
        gsonBuilder.registerTypeAdapter(TimeZone::class.java, TimeZoneDeserializer())
        super.registerTypeAdapter(gsonBuilder)
    }

    /**
     * The argument order differs from the service, where nextPage comes first. A null page, state
     * or filter drops that query parameter.
     */
    fun getRentalIndex(state: String?, filter: String?, nextPage: Int?): Single<GenericResponse> {
        return service.getRentalIndex(nextPage, state, filter)
    }

    suspend fun searchRental(query: String): List<SearchRentalItem> {
        // Only the rows of the search response are returned; any other field of
        // SearchRentalResponse is dropped.
        return service.searchRental(query).rows
    }

    /**
     * isLibrary defaults to false, so callers that omit it read dashboard/rentals. True reads
     * dashboard/imported_rentals with the same id.
     */
    suspend fun getRental(rentalId: Long, isLibrary: Boolean = false): SectionList {
        return if (isLibrary) {
            service.getImportedRental(rentalId)
        } else {
            service.getRental(rentalId)
        }
    }

    /** The rental page read as the older generic sections (RentalShowFragment). */
    fun getGenericRental(rentalId: Long): Deferred<GenericSectionList> = service.getGenericRental(rentalId)

    /**
     * Resolved against the local HTTP cache only (see the headers on the service method). With
     * OkHttp, a cache miss comes back as a 504 response instead of a network request, so the
     * status tells whether a cached copy of the rental exists.
     */
    suspend fun getRentalResponse(rentalId: Long): Response<Void> {
        return service.getRentalResponse(rentalId)
    }

    /** The help page of a rental (RentalShowHelpFragment). */
    suspend fun getHelp(rentalId: Long): SectionList {
        return service.getHelp(rentalId)
    }

    suspend fun getPredictiveTollingGuide(rentalId: Long): SectionList {
        return service.predictiveTollingGuide(rentalId)
    }

    suspend fun getExtension(rentalId: Long): RentalExtension {
        return service.getExtension(rentalId)
    }

    suspend fun postExtension(
        rentalId: Long,
        startsAt: OffsetDateTime,
        endsAt: OffsetDateTime,
        creditCardId: Long?
    ) {
        return service.postExtension(rentalId, startsAt, endsAt, creditCardId)
    }

    /**
     * Unlike postExtension, this requires a paymentId and sends a PATCH to the same path; HTTP
     * errors throw in the same way.
     */
    suspend fun patchExtension(
        rentalId: Long,
        startsAt: OffsetDateTime,
        endsAt: OffsetDateTime,
        paymentId: Long
    ) {
        return service.patchExtension(rentalId, startsAt, endsAt, paymentId)
    }

    /**
     * A null startsAt leaves considered_starts_at out of the query, so only the rental id is sent.
     */
    suspend fun getExtensionMaximumEndsAt(rentalId: Long, startsAt: OffsetDateTime?): RentalExtensionMaximumEndsAt {
        return service.getExtensionMaximumEndsAt(rentalId, startsAt)
    }

    /**
     * The service accepts null dates, but this wrapper requires both.
     */
    suspend fun getExtensionPreview(
        rentalId: Long,
        startsAt: OffsetDateTime,
        endsAt: OffsetDateTime
    ): RentalExtensionPreview {
        return service.getExtensionPreview(rentalId, startsAt, endsAt)
    }

    /**
     * Wrapped in Response, so a non-2xx status does not throw and the caller must check it.
     */
    suspend fun getCancellation(rentalId: Long): Response<GetCancellationResponse> {
        return service.getCancellation(rentalId)
    }

    /**
     * Built locally, with no request: three choices in a fixed order (incident, owner cancels,
     * driver). Each pairs a CancellationOptions value with a title read from the context's
     * resources, so the titles follow the locale in effect at call time.
     */
    fun getCancellationOptions(): List<CancellationOptionsRadioGroupValue> {
        return listOf(
            CancellationOptionsRadioGroupValue(
                CancellationOptions.INCIDENT.value,
                context.resources.getString(R.string.rental_cancellation_options_choice_1_title)
            ),
            CancellationOptionsRadioGroupValue(
                CancellationOptions.OWNER_CANCELS.value,
                context.resources.getString(R.string.rental_cancellation_options_choice_2_title)
            ),
            CancellationOptionsRadioGroupValue(
                CancellationOptions.DRIVER.value,
                context.resources.getString(R.string.rental_cancellation_options_choice_3_title)
            ),
        )
    }

    suspend fun postCancellation(
        rentalId: Long,
        cancellationRequest: CancellationRequest
    ): Response<PostCancellationResponse> {
        return service.postCancellation(rentalId, cancellationRequest)
    }

    interface RentalDashboardService {

        @GET("dashboard/imported_rentals/{rental_id}")
        suspend fun getImportedRental(@Path("rental_id") rentalId: Long): SectionList

        // Answers only from the HTTP cache, whatever the age of the cached entry
        @GET("dashboard/rentals/{rental_id}")
        @Headers("Cache-Control: only-if-cached, max-stale=" + Int.MAX_VALUE)
        suspend fun getRentalResponse(@Path("rental_id") rentalId: Long): Response<Void>

        /**
         * Three declarations share this path and differ only in return type and cache header.
         */
        @GET("dashboard/rentals/{rental_id}")
        suspend fun getRental(@Path("rental_id") rentalId: Long): SectionList

        @GET("dashboard/rentals/{rental_id}")
        fun getGenericRental(@Path("rental_id") rentalId: Long): Deferred<GenericSectionList>

        @GET("dashboard/rentals/{rental_id}/help")
        suspend fun getHelp(@Path("rental_id") rentalId: Long): SectionList

        @GET("dashboard/rentals/{rental_id}/predictive_tolling_guide")
        suspend fun predictiveTollingGuide(@Path("rental_id") rentalId: Long): SectionList

        /**
         * All three queries are nullable, and Retrofit drops any that are null, so an all-null
         * call sends no query string.
         */
        @GET("dashboard/rentals")
        fun getRentalIndex(
            @Query("page") nextPage: Int?,
            @Query("rental_state") state: String?,
            @Query("user_behavior") filter: String?
        ): Single<GenericResponse>

        @GET("dashboard/rentals/quick_search")
        suspend fun searchRental(@Query("query") query: String): SearchRentalResponse

        @GET("dashboard/rentals/{rental_id}/extensions/new")
        suspend fun getExtension(@Path("rental_id") rentalId: Long): RentalExtension

        @FormUrlEncoded
        @POST("dashboard/rentals/{rental_id}/extensions")
        suspend fun postExtension(
            @Path("rental_id") rentalId: Long,
            @Field("starts_at") startsAt: OffsetDateTime,
            @Field("ends_at") endsAt: OffsetDateTime,
            @Field("credit_card_id") creditCardId: Long?
        )

        @FormUrlEncoded
        @PATCH("dashboard/rentals/{rental_id}/extensions")
        suspend fun patchExtension(
            @Path("rental_id") rentalId: Long,
            @Field("starts_at") startsAt: OffsetDateTime,
            @Field("ends_at") endsAt: OffsetDateTime,
            @Field("payment_id") paymentId: Long
        )

        /**
         * This parameter is named considered_starts_at on the wire, unlike the starts_at used by
         * preview and the extension forms.
         */
        @GET("dashboard/rentals/{rental_id}/extensions/maximum_ends_at")
        suspend fun getExtensionMaximumEndsAt(
            @Path("rental_id") rentalId: Long,
            @Query("considered_starts_at") startsAt: OffsetDateTime?
        ): RentalExtensionMaximumEndsAt

        @GET("dashboard/rentals/{rental_id}/extensions/preview")
        suspend fun getExtensionPreview(
            @Path("rental_id") rentalId: Long,
            @Query("starts_at") startsAt: OffsetDateTime?,
            @Query("ends_at") endsAt: OffsetDateTime?
        ): RentalExtensionPreview

        @GET("dashboard/rentals/{rental_id}/cancellation/new")
        suspend fun getCancellation(@Path("rental_id") rentalId: Long): Response<GetCancellationResponse>

        @POST("dashboard/rentals/{rental_id}/cancellation")
        suspend fun postCancellation(
            @Path("rental_id") rentalId: Long,
            @Body cancellationRequest: CancellationRequest
        ): Response<PostCancellationResponse>
    }
}
