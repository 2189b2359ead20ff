/*
 * Loads the damages guide of a rental agreement as a section list. It uses a service created
 * lazily on the first getSectionList call and keys the request by the rental id.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.raltatia.cobalt.model.SectionList

import retrofit2.http.GET
import retrofit2.http.Path

class DamagesGuideRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(DamagesGuideService::class.java) }

    suspend fun getSectionList(rentalId: Long): SectionList {
        return service.getSectionList(rentalId)
    }

    interface DamagesGuideService {
        @GET("rentals/{rental_id}/agreement/damages_guide")
        suspend fun getSectionList(@Path("rental_id") rentalId: Long): SectionList
    }
}
