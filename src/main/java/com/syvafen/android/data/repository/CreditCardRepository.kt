package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.payment.CreditCard
import com.google.gson.annotations.SerializedName
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Completable
import rx.Single
import kotlinx.coroutines.runBlocking

/**
 * The driver's payment cards. A card is registered from the Stripe payment method made on the
 * device; when Stripe asks for an authentication (3-D Secure), registering fails with
 * RequiresStripeActionException and the card is confirmed afterwards by patchCreditCard3DS.
 */
class CreditCardRepository(context: Context?) : AbstractRepository(context) {

    private val service by lazy { create(CreditCardService::class.java) }

    /** The Stripe key of the account that holds the cards of this country. */
    suspend fun getStripePublishableKey(countryCode: String?): String =
        service.getStripePublishableKey(countryCode).stripePublishableKey

    suspend fun getCreditCards(countryCode: String?): List<CreditCard> =
        service.getCreditCards(countryCode).creditCards.orEmpty()

    /** Returns the id of the new card; canSaveCreditCard keeps it for later payments. */
    suspend fun postCreditCard(canSaveCreditCard: Boolean, stripePaymentMethodId: String, countryCode: String?): Long =
        service.postCreditCard(canSaveCreditCard, stripePaymentMethodId, countryCode).id

    /** Confirms a card once Stripe's authentication for the payment is done; returns the card id. */
    suspend fun patchCreditCard3DS(
        canSaveCreditCard: Boolean,
        paymentId: Long,
        paymentMethodId: String,
        countryCode: String? = null
    ): Long = service.patchCreditCard3DS(paymentId, canSaveCreditCard, paymentMethodId, countryCode).id

    fun delete(id: Long?): Completable = service.delete(id)

    /** All the user's cards, for the older callers that read them through RxJava. */
    val cards: Single<ArrayList<CreditCard>>
        get() = Single.fromCallable { ArrayList(runBlocking { getCreditCards(null) }) }

    class StripeKeyResponse(@SerializedName("stripe_publishable_key") val stripePublishableKey: String)

    class CreditCardsResponse(@SerializedName("credit_cards") val creditCards: List<CreditCard>?)

    class CreditCardIdResponse(@SerializedName("id") val id: Long)

    interface CreditCardService {
        @GET("credit_cards/stripe_publishable_key")
        suspend fun getStripePublishableKey(@Query("country_code") countryCode: String?): StripeKeyResponse

        @GET("credit_cards")
        suspend fun getCreditCards(@Query("country_code") countryCode: String?): CreditCardsResponse

        @FormUrlEncoded
        @POST("credit_cards")
        suspend fun postCreditCard(
            @Field("can_save_credit_card") canSaveCreditCard: Boolean,
            @Field("stripe_payment_method_id") stripePaymentMethodId: String,
            @Field("country_code") countryCode: String?
        ): CreditCardIdResponse

        @FormUrlEncoded
        @PATCH("credit_cards/payments/{paymentId}/confirm")
        suspend fun patchCreditCard3DS(
            @Path("paymentId") paymentId: Long,
            @Field("can_save_credit_card") canSaveCreditCard: Boolean,
            @Field("stripe_payment_method_id") paymentMethodId: String,
            @Field("country_code") countryCode: String?
        ): CreditCardIdResponse

        @DELETE("credit_cards/{id}")
        fun delete(@Path("id") id: Long?): Completable
    }
}
