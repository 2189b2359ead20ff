/*
 * Fetches car dashboard data from the dashboard/cars endpoints: one car's details by id, a paged
 * car index filtered by state and groups, and a plate-number search. Each repository method
 * forwards to CarDashboardService, which comes from the inherited create. Before the index calls,
 * the repository turns CarGroup lists into the id arrays the interface expects. The index is
 * offered both as an Rx Single and as a suspending call.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.car.CarDashboard
import com.syvafen.android.data.model.car.CarGroup
import com.syvafen.android.data.model.generic.GenericResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

class CarDashboardRepository(context: Context) : AbstractRepository(context) {

    /**
     * Built by lazy, so the service is not created until one of the methods below first runs.
     */
    private val service by lazy { create(CarDashboardService::class.java) }

    suspend fun getCarDashboard(carId: Long): CarDashboard {
        return service.getCarDashboardAsync(carId)
    }

    fun getCarIndex(
        carState: String?,
        carGroups: List<CarGroup>?,
        page: Int?,
        perPage: Int?
    ): Single<GenericResponse> {
        // Only the group ids are sent. A null list passes null, which leaves car_group_ids[] out
        // of the query, while groups with ids 3 and 7 become car_group_ids[]=3&car_group_ids[]=7.
        return service
            .getCarIndex(carState, carGroups?.map { it.id }?.toTypedArray(), page, perPage)
    }

    suspend fun getCarIndexAsync(
        carState: String?,
        carGroups: List<CarGroup>?,
        page: Int?,
        perPage: Int?
    ): GenericResponse {
        // Same id mapping as getCarIndex, but this call never passes onlyPagination, so the
        // interface default of true is always sent.
        return service
            .getCarIndexAsync(carState, carGroups?.map { it.id }?.toTypedArray(), page, perPage)
    }

    fun searchCar(
        carState: String?,
        page: Int?,
        perPage: Int?,
        plateNumber: String?
    ): Single<GenericResponse> {
        return service.searchCar(carState, page, perPage, plateNumber)
    }

    interface CarDashboardService {
        @GET("dashboard/cars/{car_id}")
        suspend fun getCarDashboardAsync(
            @Path("car_id") carId: Long
        ): CarDashboard

        @GET("dashboard/cars")
        fun getCarIndex(
            @Query("car_state") carState: String?,
            @Query("car_group_ids[]") carGroups: Array<Int>?,
            @Query("page") page: Int?,
            @Query("per_page") perPage: Int?
        ): Single<GenericResponse>

        @GET("dashboard/cars")
        suspend fun getCarIndexAsync(
            @Query("car_state") carState: String?,
            @Query("car_group_ids[]") carGroups: Array<Int>?,
            @Query("page") page: Int?,
            @Query("per_page") perPage: Int?,
            @Query("only_pagination") onlyPagination: Boolean = true
        ): GenericResponse

        /**
         * Same endpoint as the index calls, but no group filter is sent; plate_number narrows the
         * results instead.
         */
        @GET("dashboard/cars")
        fun searchCar(
            @Query("car_state") carState: String?,
            @Query("page") page: Int?,
            @Query("per_page") perPage: Int?,
            @Query("plate_number") plateNumber: String?
        ): Single<GenericResponse>
    }
}
