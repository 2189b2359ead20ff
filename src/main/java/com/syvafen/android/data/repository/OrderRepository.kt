package com.syvafen.android.data.repository

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.BannerIcon
import com.syvafen.android.data.model.License
import com.syvafen.android.data.model.OrderPicksResponse
import com.syvafen.android.data.model.OrderResponse
import com.syvafen.android.data.model.User
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.user.PutProfileBody
import com.syvafen.android.domain.search.state.ViewMode
import com.syvafen.android.json.deserializer.BannerIconDeserializer
import com.syvafen.android.util.MultiValueMap
import com.syvafen.android.utils.DateUtils
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import rx.Observable
import rx.Single

class OrderRepository(context: Context) : AbstractRepository(context) {

    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        super.registerTypeAdapter(gsonBuilder)

        gsonBuilder.registerTypeAdapter(
            BannerIcon::class.java,
            BannerIconDeserializer(),
        )
    }

    private interface OrderService {

        @GET("order/picks")
        suspend fun getPicks(
            @Query("address") address: String?,
            @Query("address_source") addressSource: String?,
            @Query("country_scope") countryScope: String?,
            @Query("city_display_name") cityDisplayName: String?,
            @Query("start_date") startDate: LocalDate?,
            @Query("start_time") startTime: LocalTime?,
            @Query("end_date") endDate: LocalDate?,
            @Query("end_time") endTime: LocalTime?,
            @Query("latitude") latitude: Double?,
            @Query("longitude") longitude: Double?,
            @Query("requested_viewport[sw_lat]") swLatitude: Double?,
            @Query("requested_viewport[sw_lng]") swLongitude: Double?,
            @Query("requested_viewport[ne_lat]") neLatitude: Double?,
            @Query("requested_viewport[ne_lng]") neLongitude: Double?,
            @Query("user_interacted_with_view_mode_switch") interactedWithSwitch: Boolean?,
            @Query("selected_car_id") selectedCarId: Long?,
            @Query("page") page: Int,
            @QueryMap cardbackThumbnailType: Map<String, String>?,
            @Query("picked_car_ids[]") pickedCarIds: Collection<Long>?,
            @Query("view_mode") viewMode: ViewMode?,
        ): OrderPicksResponse

        @PATCH("order/summary")
        fun summary(
            @Body summary: SummaryBody,
        ): Single<OrderResponse>

        @FormUrlEncoded
        @POST("order/picks")
        fun create(
            @Field("picked_car_ids[]") pickedCarIds: Collection<Long>?,
            @Field("bypass_unavailable_picked_cars_check") bypassUnavailablePickedCarsCheck: Boolean,
            @Field("bypass_not_enough_picked_cars_check") bypassNotEnoughPickedCarsCheck: Boolean,
            @Field("bypass_order_contains_company_car_check") bypassOrderContainsCompanyCarCheck: Boolean,
        ): Single<OrderResponse>

        @PATCH("order/details")
        fun details(
            @Body details: DetailsBody,
            @Query("profile_wizard_completed") profileWizardCompleted: Boolean,
        ): Single<OrderResponse>

        @PATCH("order/user/profile")
        fun user(
            @Body user: PutProfileBody<User>,
        ): Single<OrderResponse>

        @PATCH("order/user/license")
        fun license(
            @Body license: PutProfileBody<User>,
        ): Single<OrderResponse>
    }

    private val service: OrderService by lazy { create(OrderService::class.java) }

    suspend fun getPicks(
        searchRequest: OrderRequest,
        cardbackThumbnailType: Map<String, String>?,
        page: Int?,
        pickedCarIds: Collection<Long>?,
        viewMode: ViewMode?,
    ): OrderPicksResponse {
        return service.getPicks(
            address = searchRequest.address,
            addressSource = searchRequest.addressSource,
            countryScope = searchRequest.countryScope,
            cityDisplayName = searchRequest.cityDisplayName,
            startDate = searchRequest.startDate?.let { with(DateUtils) { it.toLocalDate() } },
            startTime = searchRequest.startDate?.let { with(DateUtils) { it.toLocalTime() } },
            endDate = searchRequest.endDate?.let { with(DateUtils) { it.toLocalDate() } },
            endTime = searchRequest.endDate?.let { with(DateUtils) { it.toLocalTime() } },
            latitude = searchRequest.latitude,
            longitude = searchRequest.longitude,
            swLatitude = searchRequest.requestedViewport?.southwest?.latitude,
            swLongitude = searchRequest.requestedViewport?.southwest?.longitude,
            neLatitude = searchRequest.requestedViewport?.northeast?.latitude,
            neLongitude = searchRequest.requestedViewport?.northeast?.longitude,
            interactedWithSwitch = searchRequest.interactedWithViewModeSwitch,
            selectedCarId = searchRequest.selectedCarId,
            page = page ?: 1,
            cardbackThumbnailType = cardbackThumbnailType,
            pickedCarIds = pickedCarIds,
            viewMode = viewMode,
        )
    }

    /**
     * The older picks screen's form (fragment.order.OrderPicksFragment), fetched when subscribed: its
     * filters go in the query as the search's own do (a key's values joined by commas), with its
     * explicit choices.
     */
    fun getPicks(
        searchRequest: OrderRequest,
        filters: MultiValueMap,
        explicitFilters: Map<String, String>,
        page: Int,
        pickedCarIds: Collection<Long>?,
    ): Observable<OrderPicksResponse> = Observable.fromCallable {
        val query = filters.mapValues { it.value.joinToString(",") } + explicitFilters
        runBlocking { getPicks(searchRequest, query, page, pickedCarIds, null) }
    }

    fun create(
        pickedCarIds: Collection<Long>?,
        bypassUnavailablePickedCarsCheck: Boolean,
        bypassNotEnoughPickedCarsCheck: Boolean,
        bypassOrderContainsCompanyCarCheck: Boolean,
    ): Single<OrderResponse> = service.create(
        pickedCarIds,
        bypassUnavailablePickedCarsCheck,
        bypassNotEnoughPickedCarsCheck,
        bypassOrderContainsCompanyCarCheck,
    )

    fun details(orderDescription: String?, meetingDetails: String?, profileWizardCompleted: Boolean): Single<OrderResponse> =
        service.details(DetailsBody(orderDescription, meetingDetails), profileWizardCompleted)

    fun summary(pickedCarIds: LongArray): Single<OrderResponse> = service.summary(SummaryBody(pickedCarIds))

    /** The order's profile step: the edited user, under "user"; the answer tells the next step (redirect_to). */
    fun user(user: User): Single<OrderResponse> = service.user(PutProfileBody(user))

    /** The order's licence step: the licence as the user's licence fields, under "user". */
    fun license(license: License): Single<OrderResponse> = service.license(
        PutProfileBody(User(
            licenseNumber = license.mLicenseNumber,
            licenseReleaseDate = license.mLicenseReleaseDate,
            licenseCountry = license.mLicenseCountry,
        )),
    )

    private class SummaryBody(pickedCardIds: LongArray) {
        @SerializedName("order")
        private val order: Order = Order(pickedCardIds)

        data class Order(@SerializedName("picked_car_ids") private val pickedCardIds: LongArray) : Parcelable {
            companion object {
                @Suppress("unused")
                @JvmField
                val CREATOR: Parcelable.Creator<Order> = Creator()
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeLongArray(pickedCardIds)
            }

            @Suppress("unused")
            class Creator : Parcelable.Creator<Order> {
                override fun createFromParcel(parcel: Parcel): Order = Order(parcel.createLongArray()!!)
                override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
            }
        }
    }

    private class DetailsBody(orderDescription: String?, meetingDetails: String?) {
        @SerializedName("order")
        private val order: Order = Order(orderDescription, meetingDetails)

        data class Order(
            @SerializedName("description") private val description: String?,
            @SerializedName("meeting_details") private val meetingDetails: String?,
        ) : Parcelable {
            companion object {
                @Suppress("unused")
                @JvmField
                val CREATOR: Parcelable.Creator<Order> = Creator()
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                    writeString(description)
                    writeString(meetingDetails)
                }
            }

            @Suppress("unused")
            class Creator : Parcelable.Creator<Order> {
                override fun createFromParcel(parcel: Parcel): Order = Order(parcel.readString(), parcel.readString())
                override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
            }
        }
    }
}
