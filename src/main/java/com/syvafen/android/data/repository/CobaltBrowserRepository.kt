/*
 * Fetches a section list from a URL supplied by the caller. A new service instance is obtained
 * from create on every get call rather than being kept.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.raltatia.cobalt.model.SectionList

import retrofit2.http.GET
import retrofit2.http.Url

class CobaltBrowserRepository(context: Context) : AbstractRepository(context) {

    suspend fun get(url: String?): SectionList {
        return create(CobaltBrowserService::class.java).get(url)
    }

    interface CobaltBrowserService {
        @GET
        suspend fun get(@Url url: String?): SectionList
    }
}
