/*
 * Fetches the tolls details of one car from the dashboard as a section list, using a service
 * created lazily on the first getCarTolls call.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.raltatia.cobalt.model.SectionList

import retrofit2.http.GET
import retrofit2.http.Path

class CarTollsRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(RentalTollsService::class.java) }

    suspend fun getCarTolls(carId: Long): SectionList {
        return service.getCarTolls(carId)
    }

    interface RentalTollsService {
        @GET("dashboard/cars/{car_id}/tolls_details")
        suspend fun getCarTolls(@Path("car_id") carId: Long): SectionList
    }
}
