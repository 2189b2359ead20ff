/*
 * Wraps a Retrofit service for an owner's car keys, car tokens, lock and unlock reports,
 * checklist, season tier recommendations and calendar unavailabilities, and keeps one car token
 * per car in a file on the device. Most network methods pass their arguments straight to a service
 * proxy that is built on first use, while the lock and unlock reports first pack their arguments
 * into a CarStateWrapper body. Tokens are written through SecureStreamHelper's encrypt stream and
 * read back through its decrypt stream, and an expired token's file is deleted when it is read.
 * All stored tokens are gathered into a map keyed by car id by listing the token folder. The
 * companion's path helpers create folders every time they are called, so even a read or a delete
 * leaves the car's folder in place.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.car.CarKeys
import com.syvafen.android.data.model.car.CarTokenSectionList
import com.syvafen.android.data.model.car.seasontiers.SeasonTiersRecommendations
import com.syvafen.android.data.model.owner.calendar.CarEvents
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.serialization.TimeZoneDeserializer
import com.syvafen.android.utils.SecureStreamHelper
import com.raltatia.cobalt.model.SectionList
import com.raltatia.timber.Timber
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class OwnerCarsRepository(context: Context) : AbstractRepository(context) {

    /**
     * Registers a TimeZone adapter on top of whatever the base class registers, so the Gson built
     * for this repository reads TimeZone fields with TimeZoneDeserializer.
     */
    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        gsonBuilder.registerTypeAdapter(TimeZone::class.java, TimeZoneDeserializer())
        super.registerTypeAdapter(gsonBuilder)
    }

    interface OwnerCarsService {
        /** Car keys **/
        @GET("dashboard/car_keys")
        @Headers("Cache-Control: only-if-cached, max-stale=${Int.MAX_VALUE}")
        suspend fun getCarKeysIndexInCache(): CarKeys

        /**
         * This is the same endpoint as the in-cache call above, but without its header, so it goes
         * to the network. The only-if-cached header with a max-stale of Int.MAX_VALUE makes
         * OkHttp's HTTP cache accept a stored response of any age, and the call fails instead of
         * fetching when nothing is stored.
         */
        @GET("dashboard/car_keys")
        suspend fun getCarKeysIndex(): CarKeys

        /** The same page in its older form: a section list of car summaries (OwnerLockUnlockFragment). */
        @GET("dashboard/car_keys")
        suspend fun getCarKeysSectionList(): CarTokenSectionList

        /** Token **/
        @POST("dashboard/cars/{car_id}/tokens")
        suspend fun createToken(@Path("car_id") carId: Long): CarToken

        @GET("dashboard/cars/{car_id}/tokens/{token_id}")
        suspend fun getToken(@Path("car_id") carId: Long, @Path("token_id") tokenId: Long): CarToken

        /**
         * The lock and unlock reports return Response<Void>, so Retrofit returns a non-2xx status
         * as a value for the caller to check instead of throwing HttpException.
         */
        @POST("dashboard/car_keys/lock_with_token")
        suspend fun sendLockCarState(@Body carTokenReportBody: CarStateWrapper): Response<Void>

        @POST("dashboard/car_keys/unlock_with_token")
        suspend fun sendUnlockCarState(@Body carTokenReportBody: CarStateWrapper): Response<Void>

        /** Checklist **/
        @GET("dashboard/cars/{car_id}/checklist")
        suspend fun getChecklist(@Path("car_id") carId: Long): SectionList

        /** Season Tiers **/
        @GET("dashboard/cars/recommendations")
        suspend fun getSeasonTiersRecommendations(): SeasonTiersRecommendations

        /** Bookings & Calendar **/
        @GET("dashboard/cars/{car_id}/events")
        suspend fun getCarEvents(
            @Path("car_id") carId: Long,
            @Query("starts_on") startsOn: LocalDate,
            @Query("ends_on") endsOn: LocalDate,
            @Query("detailed") detailed: Boolean
        ): CarEvents

        /**
         * The fields are sent as a form body, and Retrofit turns the OffsetDateTime and reason
         * values into strings with its string converter. Retrofit leaves a field with a null
         * reason out of the form entirely.
         */
        @FormUrlEncoded
        @POST("dashboard/cars/{car_id}/unavailabilities")
        suspend fun postUnavailability(
            @Path("car_id") carId: Long,
            @Field("starts_at") startsAt: OffsetDateTime,
            @Field("ends_at") endsAt: OffsetDateTime,
            @Field("reason") reason: CarUnavailabilityReason?,
            @Field("ignore_overlaps") ignoreOverlaps: Boolean
        )

        /**
         * Replacing an unavailability is a POST to a replace path. It sends the same fields as
         * creating one and names the existing entry by the id in the path.
         */
        @FormUrlEncoded
        @POST("dashboard/cars/{car_id}/unavailabilities/{unavailability_id}/replace")
        suspend fun putUnavailability(
            @Path("car_id") carId: Long,
            @Path("unavailability_id") unavailabilityId: Long,
            @Field("starts_at") startsAt: OffsetDateTime,
            @Field("ends_at") endsAt: OffsetDateTime,
            @Field("reason") reason: CarUnavailabilityReason?,
            @Field("ignore_overlaps") ignoreOverlaps: Boolean
        )

        /**
         * The entry to delete is named by its start and end times, sent as query parameters, not
         * by an unavailability id.
         */
        @DELETE("dashboard/cars/{car_id}/unavailabilities/remove")
        suspend fun deleteUnavailability(
            @Path("car_id") carId: Long,
            @Query("starts_at") startsAt: OffsetDateTime,
            @Query("ends_at") endsAt: OffsetDateTime
        )
    }

    class CarStateWrapper(
        @SerializedName("status") private var carState:CarState?,
        @SerializedName("token_id") private var tokenId: Long,
        @SerializedName("car_id") private var carId: Long,
        @SerializedName("completed_at") private var completedAt:String,
        @SerializedName("error") private var error:String?)

    /**
     * The lazy delegate builds the proxy through the base class's create on first use, not when
     * the repository is constructed.
     */
    private val service: OwnerCarsService by lazy { create(OwnerCarsService::class.java) }
    suspend fun getCarTokensInCache() = service.getCarKeysIndexInCache()
    suspend fun getCarTokens() = service.getCarKeysIndex()
    /**
     * This is a cold flow: each collect makes a new request and emits one list, and a failed
     * request throws into the collector.
     */
    fun getCars(): Flow<SectionList> = flow { emit(service.getCarKeysSectionList()) }

    suspend fun createCarToken(carId: Long) = service.createToken(carId)
    suspend fun getCarToken(carId: Long, tokenId: Long) = service.getToken(carId, tokenId)

    suspend fun sendLockCarState(tokenId: Long, carId: Long, state: CarState?, completedAt:String, error:String?) =
        service.sendLockCarState(CarStateWrapper(state, tokenId, carId, completedAt, error))

    suspend fun sendUnlockCarState(tokenId: Long, carId: Long, state: CarState?, completedAt:String, error:String?) =
        service.sendUnlockCarState(CarStateWrapper(state, tokenId, carId, completedAt, error))

    /**
     * The token is serialized as JSON into the stream returned by SecureStreamHelper.encrypt for
     * this car's file.
     */
    fun storeCarToken(carId: Long, carToken: CarToken) {
        val encryptedFile = getCarTokenFile(context, carId)

        SecureStreamHelper().encrypt(encryptedFile).use { outputStream ->
            val writer = OutputStreamWriter(outputStream)
            gson.toJson(carToken, writer)
            // OutputStreamWriter buffers its output, and closing the underlying stream through use
            // does not flush it, so without this flush the JSON could be cut short.
            writer.flush()
        }
    }

    /**
     * Only the token file is removed. The car's folder stays, and getCarTokenFile recreates it
     * anyway.
     */
    fun deleteCarToken(carId: Long) {
        getCarTokenFile(context, carId).delete()
    }

    fun getStoredCarToken(carId: Long): CarToken? {
        val encryptedFile = getCarTokenFile(context, carId)

        // File.length() is 0 both for a missing file and for an empty one, so both cases return
        // null before any decryption is tried.
        if (encryptedFile.length() == 0L) return null

        return try {
            // Any failure while decrypting or parsing is logged and gives null, and in that case
            // the file is left on disk.
            SecureStreamHelper().decrypt(encryptedFile).use { inputStream ->
                val carToken = gson.fromJson(InputStreamReader(inputStream), CarToken::class.java)
                // The token is expired, we delete it
                if (carToken.isExpired() == true) {
                    // isExpired() is compared with true, so a null result keeps the token. The
                    // file is deleted only on a confirmed expiry.
                    encryptedFile.delete()
                    null
                } else {
                    carToken
                }
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Can't get Car Token for Car Id #$carId")
            null
        }
    }

    /**
     * Only folder names that parse as a Long count as car ids, so "42" gives 42 and a non-numeric
     * name is dropped. If list() returns null, the result is an empty map.
     */
    fun getStoredCarIdToTokensMap(): Map<Long, CarToken> {
        val storedCarIds: List<Long> =
            getCarTokenRootFolder(context).list()?.mapNotNull { it.toLongOrNull() } ?: return emptyMap()

        // The exists check skips folders that have no token file. getStoredCarToken then drops
        // tokens that are unreadable or expired, deleting the expired files, so the map holds only
        // readable tokens that are not expired.
        return storedCarIds.filter { getCarTokenFile(context, it).exists() }
            .mapNotNull { carId -> getStoredCarToken(carId)?.let { carId to it } }
            .toMap()
    }

    /**
     * Removes every car's token at once. The next call to any path helper recreates the root
     * folder empty.
     */
    fun deleteAllCarTokens() {
        getCarTokenRootFolder(context).deleteRecursively()
    }

    suspend fun getChecklist(carId: Long) = service.getChecklist(carId)

    suspend fun getSeasonTiersRecommendations() = service.getSeasonTiersRecommendations()

    /**
     * detailed defaults to false, so callers must ask for the detailed event list explicitly.
     */
    suspend fun getCarEvents(carId: Long, startsOn: LocalDate, endsOn: LocalDate, detailed: Boolean = false)
            = service.getCarEvents(carId, startsOn, endsOn, detailed)

    suspend fun postUnavailability(carId: Long,
                                   startsAt: OffsetDateTime,
                                   endsAt: OffsetDateTime,
                                   reason: CarUnavailabilityReason?,
                                   ignoreOverlaps: Boolean) = service.postUnavailability(carId, startsAt, endsAt, reason, ignoreOverlaps)

    suspend fun putUnavailability(carId: Long,
                                  unavailabilityId: Long,
                                  startsAt: OffsetDateTime,
                                  endsAt: OffsetDateTime,
                                  reason: CarUnavailabilityReason?,
                                  ignoreOverlaps: Boolean) = service.putUnavailability(carId, unavailabilityId, startsAt, endsAt, reason, ignoreOverlaps)

    suspend fun deleteUnavailability(carId: Long, startsAt: OffsetDateTime, endsAt: OffsetDateTime) = service.deleteUnavailability(carId, startsAt, endsAt)

    companion object {
        // mkdirs runs on every call and its result is ignored, so an existing folder is simply
        // reused.
        private fun getCarTokenFolder(context: Context, carId: Long): File {
            return File(getCarTokenRootFolder(context), "$carId").apply { mkdirs() }
        }

        fun getCarTokenRootFolder(context: Context): File {
            return File(context.filesDir, "owner-car-tokens").apply { mkdirs() }
        }

        // Files are laid out as filesDir/owner-car-tokens/<carId>/car-token.json.aes. For example,
        // car 42 maps to owner-car-tokens/42/car-token.json.aes.
        fun getCarTokenFile(context: Context, carId: Long) = File(getCarTokenFolder(context, carId), "car-token.json.aes")
    }
}
