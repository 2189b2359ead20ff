/*
 * Fetches customer support channels as a section list through a Retrofit service.
 * AbstractRepository.create builds the service lazily on first use. Both query values are
 * optional, and Retrofit leaves out a query parameter whose value is null.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.domain.support.CustomerSupportSource
import com.raltatia.cobalt.model.SectionList

import retrofit2.http.GET
import retrofit2.http.Query

class CustomerSupportRepository(context: Context) : AbstractRepository(context) {
    private val service: CustomerSupportService by lazy { create(CustomerSupportService::class.java) }

    suspend fun get(rentalId: Long?, source: CustomerSupportSource?): SectionList {
        return service.channels(rentalId, source)
    }

    interface CustomerSupportService {
        @GET("customer_support/channels")
        suspend fun channels(
            @Query("rental_id") rentalId: Long?,
            @Query("from") source: CustomerSupportSource?
        ): SectionList
    }
}
