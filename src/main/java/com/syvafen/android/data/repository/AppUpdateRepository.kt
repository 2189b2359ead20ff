/*
 * Asks the server for the app's update priority through a lazily created Retrofit service. The
 * result is parsed straight into Update, so an HTTP error surfaces as a thrown exception rather
 * than as a Response.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.update.Update
import retrofit2.http.GET

class AppUpdateRepository(context: Context) : AbstractRepository(context) {
    private val service by lazy {
        create<AppUpdateService>()
    }

    suspend fun getUpdatePriority(): Update = service.getUpdatePriority()

    interface AppUpdateService {
        @GET("app_status/update_priority")
        suspend fun getUpdatePriority(): Update
    }
}
