/*
 * Wraps the rental dashboard HTTP endpoints behind two calls: a paged, filtered rental index
 * returned as an RxJava Single, and a quick search that suspends until the response arrives and
 * yields only its rows. Both calls go through one service instance built from the nested Retrofit
 * interface. Retrofit leaves a query parameter out of the URL when its argument is null, so every
 * filter here is optional.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.model.rental.SearchRentalItem
import com.syvafen.android.data.model.rental.SearchRentalResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Single

class RentalIndexRepository(context: Context) : AbstractRepository(context) {

  /**
   * Built on first use, so no service exists until the first request.
   */
  private val service by lazy { create(RentalDashboardService::class.java) }

  interface RentalDashboardService {

    @GET("dashboard/rentals")
    fun getRentalIndex(@Query("rental_state") rentalState: String?,
                       @Query("user_behavior") userBehavior: String?,
                       @Query("page") page: Int?,
                       @Query("per_page") perPage: Int?): Single<GenericResponse>

    @GET("dashboard/rentals/quick_search")
    fun searchRental(@Query("query") query: String?): Deferred<SearchRentalResponse>
  }

  fun getRentalIndex(rentalState: String?, userBehavior: String?, page: Int?, perPage: Int?)
      : Single<GenericResponse> = service.getRentalIndex(rentalState, userBehavior, page, perPage)

  /**
   * await rethrows any failure of the Deferred, so a failed search surfaces as an exception here
   * rather than an empty list.
   */
  suspend fun searchRental(query: String?): List<SearchRentalItem> = service.searchRental(query).await().rows
}
