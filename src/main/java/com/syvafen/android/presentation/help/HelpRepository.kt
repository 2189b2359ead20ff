/*
 * Loads server-driven help screens as SectionList data through a Retrofit interface: one GET per
 * help page, plus a POST that files a roadside assistance request for a rental. Each wrapper
 * passes the offline flag and the rental id. For online requests only, it also passes the role
 * from UserRoleRepository as user_behaviour. Before fetching the help home, getHome makes a
 * cache-only OkHttp call to see whether the offline home page is already stored. It picks a
 * shorter timeout when it is and sends that value in three timeout headers.
 */
package com.syvafen.android.presentation.help

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.network.SyvafenHttpClientBuilder
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.AbstractRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.raltatia.cobalt.model.SectionList
import okhttp3.CacheControl
import okhttp3.Request
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class HelpRepository(context: Context) : AbstractRepository(context) {

    /**
     * Each method maps to one endpoint. Retrofit leaves query parameters passed as null out of the
     * URL, so an offline call with a null role carries only offline_version and rental_id.
     */
    interface HelpService {

        @GET("help")
        suspend fun home(
                @HeaderMap headers: Map<String, String>,
                @Query("help_source") helpSource: HelpSource?,
                @Query("offline_version") offlineVersion: Boolean,
                @Query("rental_id") rentalId: Long?,
                @Query("user_behaviour") userBehaviour: String?
        ): SectionList


        @GET("help/contact_owner")
        suspend fun contactOwner(
                @Query("offline_version") offlineVersion: Boolean,
                @Query("rental_id") rentalId: Long?,
                @Query("user_behaviour") userBehaviour: String?
        ): SectionList

        @GET("help/contact_driver")
        suspend fun contactDriver(
                @Query("offline_version") offlineVersion: Boolean,
                @Query("rental_id") rentalId: Long?,
                @Query("user_behaviour") userBehaviour: String?
        ): SectionList

        @GET("help/contact_getaround")
        suspend fun contactGetaround(
                @Query("offline_version") offlineVersion: Boolean,
                @Query("rental_id") rentalId: Long?,
                @Query("user_behaviour") userBehaviour: String?
        ): SectionList

        @GET("help/contact_roadside_assistance")
        suspend fun contactRoadsideAssistance(
                @Query("offline_version") offlineVersion: Boolean,
                @Query("rental_id") rentalId: Long?,
                @Query("user_behaviour") userBehaviour: String?
        ): SectionList

        /**
         * Callers supply only the rental id, which fills the path; the body defaults to a new
         * Any().
         */
        @POST("dashboard/rentals/{rental_id}/help/roadside_assistance_requests")
        suspend fun postRoadsideAssistanceRequest(
                @Path("rental_id") rentalId: Long,
                @Body body: Any = Any()
        )
    }

    /**
     * Built on first use and then reused for every call in this repository.
     */
    private val service by lazy { create(HelpService::class.java) }
    private val userRoleRepository = UserRoleRepository(context)

    // Asks the HTTP cache only (no network) whether the offline help page is available.
    fun isOfflinePageInCache(rentalId: Long?): Boolean {
        val okHttpClient = SyvafenHttpClientBuilder().withCacheSupport(context).build()

        val builder = Request.Builder().cacheControl(CacheControl.FORCE_CACHE)

        // The path and query mirror getHome's offline request: help, offline_version=true, and
        // rental_id only when non-null. This makes the lookup target the same URL.
        val baseUri = Uri.Builder().encodedPath(EndpointManager.apiBaseUrl)
            .appendEncodedPath("help")
            .appendQueryParameter("offline_version", "true")

        rentalId?.let { baseUri.appendQueryParameter("rental_id", it.toString()) }

        val call = builder
            .url(baseUri.build().toString())
            .build()
            .let { okHttpClient.newCall(it) }

        // FORCE_CACHE makes OkHttp answer an uncached request with 504 instead of going to the
        // network, so isSuccessful is true only on a cache hit. use closes the response.
        return call.execute().use { it.isSuccessful }
    }

    suspend fun getHome(
        rentalId: Long?,
        helpSource: HelpSource?,
        offlineVersion: Boolean
    ): SectionList {
        // With source and role both null, the offline request's query is only offline_version and
        // rental_id, the same URL isOfflinePageInCache looks up.
        val source = if (offlineVersion) null else helpSource
        val role = if (offlineVersion) null else userRoleRepository.role
        // Example: when the offline page for rental 42 is cached, all three headers carry "5000";
        // otherwise they carry "10000". The value is sent as text.
        val timeout = getTimeoutForHelpSource(rentalId).toString()
        return service.home(
            mapOf(
                "CONNECT_TIMEOUT" to timeout,
                "READ_TIMEOUT" to timeout,
                "WRITE_TIMEOUT" to timeout
            ),
            source,
            offlineVersion,
            rentalId,
            role
        )
    }

    /**
     * Repeats the cache lookup on every getHome call; nothing is remembered between calls.
     */
    private fun getTimeoutForHelpSource(rentalId: Long?): Long {
        return if (isOfflinePageInCache(rentalId)) OFFLINE_TIMEOUT else ONLINE_TIMEOUT
    }

    /**
     * Each contact wrapper sends the role only for online requests, so offline calls omit
     * user_behaviour.
     */
    suspend fun contactOwner(rentalId: Long?, offlineVersion: Boolean) =
        service.contactOwner(
            offlineVersion,
            rentalId,
            if (offlineVersion) null else userRoleRepository.role
        )

    suspend fun contactDriver(rentalId: Long?, offlineVersion: Boolean) =
        service.contactDriver(
            offlineVersion,
            rentalId,
            if (offlineVersion) null else userRoleRepository.role
        )

    suspend fun contactGetaround(rentalId: Long?, offlineVersion: Boolean) =
        service.contactGetaround(
            offlineVersion,
            rentalId,
            if (offlineVersion) null else userRoleRepository.role
        )

    suspend fun contactRoadsideAssistance(rentalId: Long?, offlineVersion: Boolean) =
        service.contactRoadsideAssistance(
            offlineVersion,
            rentalId,
            if (offlineVersion) null else userRoleRepository.role
        )

    suspend fun postRoadsideAssistanceRequest(rentalId: Long) =
        service.postRoadsideAssistanceRequest(rentalId)

    companion object {
        private const val OFFLINE_TIMEOUT: Long = 5000L
        private const val ONLINE_TIMEOUT: Long = 10000L
    }
}
