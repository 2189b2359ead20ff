/*
 * Loads the list of car groups from dashboard/car_groups through a suspending call on a service
 * that is created lazily on the first getCarGroups call.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.car.CarGroupList

import retrofit2.http.GET

class CarGroupsRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(CarGroupsService::class.java) }

    suspend fun getCarGroups(): CarGroupList {
        return service.getCarGroups()
    }

    interface CarGroupsService {

        @GET("dashboard/car_groups")
        suspend fun getCarGroups(): CarGroupList
    }
}
