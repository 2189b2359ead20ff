/*
 * Loads the user terms-of-service announcement from one GET endpoint, parsed into an Announcement,
 * with the service built lazily on first call.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.announcement.Announcement

import retrofit2.http.GET

class UserImportTermsOfServicesAnnouncementRepository(context: Context) : AbstractRepository(context) {
    private val service by lazy { create(TermsOfServicesAnnouncement::class.java) }

    suspend fun getTermsOfServices() = service.getTermsOfServices()

    interface TermsOfServicesAnnouncement {
        @GET("legacy_us_platform/user/tos")
        suspend fun getTermsOfServices(): Announcement
    }
}
