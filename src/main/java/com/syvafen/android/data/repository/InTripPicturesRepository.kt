/*
 * Loads the form for uploading trip photos for a rental, then posts the filled answers to the same
 * rental. The body is typed Any, so whatever object the caller passes is serialized by the
 * converter. The service interface is private, so only these two methods reach it.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.pictures.InTripPicturesForm
import com.syvafen.android.data.model.pictures.InTripPicturesResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class InTripPicturesRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(InTripPicturesService::class.java) }

    suspend fun getInTripPicturesForm(rentalID: Long) = service.getTripPicturesForm(rentalID)

    /**
     * rentalID fills the {id} path segment. A non-success status comes back as an exception
     * because the result is not wrapped in a Response.
     */
    suspend fun postTripPicturesForm(rentalID: Long, body: Any) = service.postTripPictures(rentalID, body)

    private interface InTripPicturesService {
        @GET("dashboard/rentals/{id}/trip_photos_uploads/new")
        suspend fun getTripPicturesForm(@Path("id") id: Long): InTripPicturesForm

        @POST("dashboard/rentals/{id}/trip_photos_uploads")
        suspend fun postTripPictures(@Path("id") id: Long, @Body body: Any): InTripPicturesResponse
    }

}
