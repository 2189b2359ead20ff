/*
 * Fetches the driver home page as a SectionList. Because it returns a Response, error status codes
 * reach the caller to check and are not thrown.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.raltatia.cobalt.model.SectionList
import retrofit2.Response
import retrofit2.http.GET

class HomePageRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(HomePageService::class.java) }

    suspend fun getHomePage() = service.homePage()

    interface HomePageService {
        @GET("driver/homepage")
        suspend fun homePage(): Response<SectionList>
    }
}
