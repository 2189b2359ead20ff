/*
 * Fetches the current announcement and sends back an announcement validation through a Retrofit
 * service that is created lazily. Both calls return the raw Response, so the caller has to check
 * the status and the body.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.announcement.Announcement
import com.syvafen.android.data.model.announcement.AnnouncementValidation
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH

class AnnouncementRepository(context: Context) : AbstractRepository(context) {
    /**
     * Created on first use, not when the repository is constructed.
     */
    private val service by lazy { create<AnnouncementService>() }

    suspend fun getAnnouncement(): Response<Announcement> = service.getAnnouncement()

    suspend fun patchAnnouncementValidation(announcementValidation: AnnouncementValidation): Response<Void> {
        return service.patchAnnouncementValidation(announcementValidation)
    }

    interface AnnouncementService {
        @GET("announcement")
        suspend fun getAnnouncement(): Response<Announcement>

        /**
         * The validation object is sent as the serialized request body of a PATCH.
         */
        @PATCH("announcement_validation")
        suspend fun patchAnnouncementValidation(@Body announcementValidation: AnnouncementValidation): Response<Void>
    }
}
