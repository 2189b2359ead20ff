/*
 * Wraps a Retrofit service that fetches a rental's messages and posts a message, exposing both
 * calls as RxJava Singles. The service is created lazily through the base repository's create on
 * first use. The fetch unwraps the JSON messages array from its wrapper object.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.os.Parcelable
import com.syvafen.android.data.model.generic.GenericItem
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Single

class MessageRepository(context: Context) : AbstractRepository(context) {

    private val service: MessageService by lazy {
        create(MessageService::class.java)
    }

    fun getRentalMessages(rentalId: Long): Single<List<GenericItem>> {
        return service.getRentalMessages(rentalId)
                .map { it.messages }
    }

    /**
     * The enum's value, such as Rental for RENTAL, is sent as the messageable_class form field
     * along with the id and the text.
     */
    fun postMessage(messageable: Messageable, messageableId: Long, message: String): Single<Void> {
        return service.postMessage(messageable.value, messageableId, message)
    }

    @Parcelize
    class MessageWrapper(@SerializedName("messages") val messages: List<GenericItem>) : Parcelable

    enum class Messageable(val value: String) {
        MATCH("Match"),
        RENTAL("Rental"),
    }

    private interface MessageService {
        @GET("dashboard/rentals/{id}/messages")
        fun getRentalMessages(@Path("id") rentalId: Long): Single<MessageWrapper>

        @POST("messages")
        @FormUrlEncoded
        fun postMessage(@Field("messageable_class") messageableClass: String,
                        @Field("messageable_id") messageableId: Long,
                        @Field("message[text]") message: String): Single<Void>
    }

}
