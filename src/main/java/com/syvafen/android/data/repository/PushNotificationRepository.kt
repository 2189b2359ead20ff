/*
 * Reports to the backend that the push notification with the given token was delivered, using a
 * Retrofit service created lazily on first use.
 */
package com.syvafen.android.data.repository

import android.content.Context
import retrofit2.Response
import retrofit2.http.PATCH
import retrofit2.http.Path

class PushNotificationRepository(context: Context) : AbstractRepository(context) {

    private val service: PushNotificationService by lazy { create(PushNotificationService::class.java) }

    /**
     * The Response is dropped, so an HTTP error status does not throw; only transport failures
     * reach the caller.
     */
    suspend fun patchDeliver(token: String) {
        service.patchDeliver(token)
    }

    private interface PushNotificationService {

        @PATCH("push_notifications/{token}/deliver")
        suspend fun patchDeliver(@Path("token") token: String): Response<Void>
    }
}
