/*
 * Reads and posts messages in a thread addressed by a type and id path pair. getMessages returns
 * the parsed SectionList directly. postMessage sends the text as the form field message[text] and
 * passes the raw Response to takeIfSuccessful.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.utils.takeIfSuccessful
import com.raltatia.cobalt.model.SectionList
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class MessengerRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(MessageService::class.java) }

    suspend fun getMessages(type: String, id: Long) = service.getMessages(type, id)

    /**
     * Returns Unit whatever takeIfSuccessful yields, so the caller gets no response data from a
     * post.
     */
    suspend fun postMessage(type: String, id: Long, text: String) {
        takeIfSuccessful(service.postMessage(type, id, text))
    }

    private interface MessageService {

        @GET("messages/{type}/{id}")
        suspend fun getMessages(@Path("type") type: String, @Path("id") id: Long): SectionList

        @POST("messages/{type}/{id}")
        @FormUrlEncoded
        suspend fun postMessage(@Path("type") type: String, @Path("id") id: Long, @Field("message[text]") text: String): Response<Unit>
    }
}
