/*
 * Wraps a Retrofit service of user endpoints, built once at construction through the base class's
 * create, and forwards each call to it. Older callers get RxJava Single or Observable results;
 * newer ones use suspend functions. Both getMetaLegacy and getMeta request the same users/meta
 * path and differ only in call style. The reviews call is narrowed to the driver reviews before it
 * reaches the caller.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.Review
import com.syvafen.android.data.model.User
import com.syvafen.android.data.model.menu.UserMenu
import com.google.gson.annotations.SerializedName

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Observable
import rx.Single

class UserRepository(
    context: Context,
) : AbstractRepository(context) {
    private val profileService: UserService = create(UserService::class.java)

    /**
     * Emits only the as_driver list, which is null when the response lacks that field; the
     * as_owner part is dropped.
     */
    fun getReviewsAsDriver(userId: Long): Observable<List<Review>?> =
        profileService.getReviews(userId)
            .map { reviewResponse -> reviewResponse.asDriver }

    fun getUserSingle(userId: Long): Single<User> =
        profileService.getUserSingle(userId)

    /**
     * The Retrofit Response wrapper lets callers read the HTTP status themselves instead of
     * getting an error for a non-2xx reply.
     */
    fun resetPassword(email: String?): Single<Response<Void>> =
        profileService.resetPassword(ResetPasswordBody(email))

    fun getMetaLegacy(): Single<MetaResponse> =
        profileService.getMeta()

    suspend fun getMeta(): MetaResponse =
        profileService.meta()

    suspend fun getUserMenu(): UserMenu =
        profileService.userMenu()

    /**
     * Gson serializes this as the POST body with the single key "email".
     */
    private class ResetPasswordBody(@SerializedName("email") private var email: String?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResetPasswordBody) return false

            // Equality, hashing and the string form all depend on email alone.
            if (email != other.email) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's nullable hashCode returns 0 when email is null, so this never throws.
            return email.hashCode()
        }

        override fun toString(): String {
            return "ResetPasswordBody(email=$email)"
        }
    }

    private interface UserService {
        @GET("users/{userId}")
        fun getUserSingle(@Path("userId") userId: Long): Single<User>

        @GET("users/{userId}/reviews")
        fun getReviews(@Path("userId") userId: Long): Observable<ReviewResponse>

        @POST("users/password")
        fun resetPassword(@Body body: ResetPasswordBody): Single<Response<Void>>

        @GET("users/meta")
        fun getMeta(): Single<MetaResponse>

        @GET("users/meta")
        suspend fun meta(): MetaResponse

        @GET("users/menu")
        suspend fun userMenu(): UserMenu
    }

    /**
     * Since every parameter has a default, Kotlin also generates a no-argument constructor, so a
     * JSON key missing from the reply keeps its default; only isPerformanceTabVisible defaults to
     * true. Some property names differ from their keys, e.g. has_unread_matches becomes
     * hasPendingMatches.
     */
    data class MetaResponse(
        @SerializedName("is_owner") val isOwner: Boolean = false,
        @SerializedName("has_unread_matches") val hasPendingMatches: Boolean = false,
        @SerializedName("has_offline_manageable_cars") val hasOfflineManageableCars: Boolean = false,
        @SerializedName("has_unread_rentals") val hasPendingRentals: Boolean = false,
        @SerializedName("is_profile_verification_required") val isProfileVerificationRequired: Boolean = false,
        @SerializedName("is_performance_tab_visible") val isPerformanceTabVisible: Boolean = true,
        @SerializedName("is_face_verification_required") val isFaceVerificationRequired: Boolean = false,
        @SerializedName("face_verification_required_rental_id") val faceVerificationRequiredRentalId: Long? = null,
        @SerializedName("profile_verification_requiring_documents_id") val profileVerificationRequiringDocumentsId: Long? = null,
        @SerializedName("is_profile_verification_advertised") val isProfileVerificationAdvertised: Boolean = false,
        @SerializedName("is_account_advertised") val isAccountAdvertised: Boolean = false,
        @SerializedName("is_car_dashboard_advertised") val isCarDashboardAdvertised: Boolean = false
    )

    /**
     * Only asDriver is readable outside; asOwner is parsed as untyped items and kept private.
     */
    internal data class ReviewResponse(
        @SerializedName("as_owner") private val asOwner: List<Any>? = null,
        @SerializedName("as_driver") val asDriver: List<Review>? = null
    )
}
