package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.model.match.MatchDriver
import com.syvafen.android.data.model.match.MatchOwner
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable
import rx.Single

/**
 * Booking requests (matches): the list of the user's matches, one match as its driver or its owner
 * sees it, a message in a match's conversation, and the driver's refusal of a match.
 */
class MatchesRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(MatchesService::class.java) }

    fun getMatches(page: Int?, perPage: Int?): Single<GenericResponse> = service.getMatches(page, perPage)

    fun getMatchDriver(matchId: Long): Single<MatchDriver> = service.getMatchDriver(matchId)

    fun getMatchOwner(matchId: Long): Single<MatchOwner> = service.getMatchOwner(matchId)

    fun postMessage(matchId: Long, message: String): Observable<Void> = service.postMessage(matchId, message)

    /** The raw response, so the caller reads the status of the refusal. */
    fun postRefuse(matchId: String): Observable<Response<ResponseBody>> = service.postRefuse(matchId)

    private interface MatchesService {
        @GET("dashboard/matches")
        fun getMatches(@Query("page") page: Int?, @Query("per_page") perPage: Int?): Single<GenericResponse>

        @GET("dashboard/matches/{id}/show_driver")
        fun getMatchDriver(@Path("id") matchId: Long): Single<MatchDriver>

        @GET("dashboard/matches/{id}/show_owner")
        fun getMatchOwner(@Path("id") matchId: Long): Single<MatchOwner>

        @FormUrlEncoded
        @POST("dashboard/matches/{id}/messages")
        fun postMessage(@Path("id") matchId: Long, @Field("message") message: String): Observable<Void>

        @POST("dashboard/matches/{id}/refuse")
        fun postRefuse(@Path("id") matchId: String): Observable<Response<ResponseBody>>
    }
}
