package com.syvafen.android.data.repository

import android.content.Context
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Single

/** Registers this device's push token with the server, so that pushes for the user reach it. */
class DevicesRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(DevicesService::class.java) }

    /** The raw response: callers read the status, there is no body. */
    fun postDeviceToken(token: String): Single<Response<Void>> = service.postDeviceToken(token, PLATFORM)

    private interface DevicesService {
        @FormUrlEncoded
        @POST("devices")
        fun postDeviceToken(@Field("token") token: String, @Field("platform") platform: String): Single<Response<Void>>
    }

    private companion object {
        const val PLATFORM = "android"
    }
}
