/*
 * Fetches the server's picture upload settings through Retrofit, either plainly or tagged with a
 * photo type and an optional file name to keep.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.text.TextUtils

import com.syvafen.android.data.model.PicturesUploadSettings

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

class PictureUploadRepository(context: Context) : AbstractRepository(context) {
    private val service: PicturesUploadSettingsService = create(PicturesUploadSettingsService::class.java)

    fun getPicturesUploadSettings(): Call<PicturesUploadSettings> {
        return service.get()
    }

    /**
     * TextUtils.isEmpty makes keep_filename true only for a non-empty name. "a.jpg" sends
     * keep_filename=true&filename=a.jpg, null sends keep_filename=false with no filename, and ""
     * sends keep_filename=false with an empty filename value.
     */
    fun getPicturesUploadSettings(type: String, filename: String?): Call<PicturesUploadSettings> {
        return service.get(mapOf(type to true), !TextUtils.isEmpty(filename), filename)
    }

    companion object

    /** What the photos are of: sent as a query key set to true (agreement=true). */
    object PhotoType {
        const val AGREEMENT = "agreement"
        const val PROFILE_VERIFICATION = "profile_verification"
    }

    interface PicturesUploadSettingsService {
        @GET("pictures/upload_settings")
        fun get(): Call<PicturesUploadSettings>

        @GET("pictures/upload_settings")
        fun get(
                @QueryMap metadata: Map<String, Boolean>,
                @Query("keep_filename") keepFileName: Boolean,
                @Query("filename") filename: String?
        ): Call<PicturesUploadSettings>
    }
}
