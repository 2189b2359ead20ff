/*
 * Wraps the booking payment endpoints for picks and matches and keeps a small local store of
 * payment outcomes in three private SharedPreferences files. Network calls go straight through to
 * the Retrofit interface and return a Single, a Call or a suspend result, as each endpoint
 * declares. Outcomes are written per id with Gson as either a success or a failure entry, read
 * back by getPaymentRequestResult and removed by clearPaymentResponse, so callers record, read and
 * then clear. The 3DS context and the order id are kept under fixed keys, apart from the per-id
 * entries.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.syvafen.android.data.model.payment.BookingPaymentMethod
import com.syvafen.android.data.model.payment.BookingPaymentResponse
import com.syvafen.android.data.model.payment.Payment
import com.syvafen.android.data.model.payment.PaymentContext
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.exception.ServerException

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

class PaymentRepository(context: Context) : AbstractRepository(context) {

    private val paymentService: PaymentService = create(PaymentService::class.java)
    private val creditCardRepository: CreditCardRepository = CreditCardRepository(this.context)

    /**
     * Each file holds one kind of entry: the 3DS context, successful results, or failed results.
     */
    private val sharedPrefPayment3ds: SharedPreferences = context.getSharedPreferences("payment_3ds", Context.MODE_PRIVATE)
    private val sharedPrefPaymentSucceed: SharedPreferences = context.getSharedPreferences("payment_request_succeed", Context.MODE_PRIVATE)
    private val sharedPrefPaymentFailed: SharedPreferences = context.getSharedPreferences("payment_request_failed", Context.MODE_PRIVATE)

    /**
     * Read once when the repository is built, and -1 when nothing is stored; a later
     * savePaymentOrderId does not change this value on an existing instance.
     */
    val paymentOrderId: Long = sharedPrefPaymentSucceed.getLong("payment_order_id", -1L)

    fun getPicksPaymentInfo(id: Long?): Single<PaymentInfo> =
        paymentService.getPicksPaymentInfo(id)

    fun getMatchesPaymentInfo(id: Long?): Single<PaymentInfo> =
        paymentService.getMatchesPaymentInfo(id)

    /**
     * Retrofit leaves a null couponCode out of the query, while use_credit is always sent as true
     * or false.
     */
    fun getPicksPaymentInfoWithPromoCode(id: Long?, couponCode: String?, useCredit: Boolean): Single<PaymentInfo> =
        paymentService.getPicksPaymentInfoWithPromoCode(id, couponCode, useCredit)

    fun getMatchesPaymentInfoWithPromoCode(id: Long?, couponCode: String?, useCredit: Boolean): Single<PaymentInfo> =
        paymentService.getMatchesPaymentInfoWithPromoCode(id, couponCode, useCredit)

    /**
     * The returned Call sends nothing until the caller executes or enqueues it.
     */
    fun postPicksPayment(id: Long?, payment: Payment?): Call<PaymentResult> =
        paymentService.postPicksPayment(id, payment)

    fun postMatchesPayment(id: Long?, payment: Payment?): Call<PaymentResult> =
        paymentService.postMatchesPayment(id, payment)

    /**
     * Suspends until the PATCH completes; Retrofit throws on a non-2xx reply instead of returning.
     */
    suspend fun patchPicksPaymentSourceForPricing(id: Long, method: BookingPaymentMethod): BookingPaymentResponse =
        paymentService.patchPicksPaymentSourceForPricing(id, method)

    suspend fun patchMatchesPaymentSourceForPricing(id: Long, method: BookingPaymentMethod): BookingPaymentResponse =
        paymentService.patchMatchesPaymentSourceForPricing(id, method)

    /**
     * Stored as JSON under the id's decimal text, so id 42 is kept under key "42"; a null result
     * is written as the JSON text null.
     */
    fun addPaymentRequestSucceedResult(id: Long, result: PaymentResult?) {
        sharedPrefPaymentSucceed.edit {
            putString(id.toString(), gson.toJson(result))
        }
    }

    /**
     * Gson writes the exception's fields reflectively, and a later read chooses the class to
     * rebuild from the stored text.
     */
    fun addPaymentRequestFailedResult(id: Long, exception: Exception?) {
        sharedPrefPaymentFailed.edit {
            putString(id.toString(), gson.toJson(exception))
        }
    }

    /**
     * A success entry wins over a failure entry for the same id. The result is a PaymentResult, a
     * ServerException, an Exception, or null when neither entry exists. A null id is looked up
     * under the key "null", and a stored JSON null reads back as null.
     */
    fun getPaymentRequestResult(id: Long?): Any? {
        val successJson = sharedPrefPaymentSucceed.getString(id.toString(), null)

        if (successJson != null) {
            return gson.fromJson(successJson, PaymentResult::class.java)
        }

        val failedJson = sharedPrefPaymentFailed.getString(id.toString(), null)

        return failedJson?.let {
            // Serialized ServerException instances carry a code field
            if (it.contains("\"code\"")) {
                gson.fromJson(it, ServerException::class.java)
            } else {
                gson.fromJson(it, Exception::class.java)
            }
        }
    }

    /**
     * Both files are cleared, so a later getPaymentRequestResult for this id returns null. The
     * payment_order_id key in the succeed file is left alone, because ids are keyed by their
     * digits.
     */
    fun clearPaymentResponse(id: Long?) {
        sharedPrefPaymentFailed.edit {
            remove(id.toString())
        }

        sharedPrefPaymentSucceed.edit {
            remove(id.toString())
        }
    }

    /** Kept where paymentOrderId reads it (in a repository made later); a null id removes it. */
    fun savePaymentOrderId(orderId: Long?) {
        sharedPrefPaymentSucceed.edit {
            if (orderId == null) remove("payment_order_id") else putLong("payment_order_id", orderId)
        }
    }

    /**
     * A null context is stored as the text null, which getPaymentContext turns back into null.
     */
    fun savePaymentContext(context: PaymentContext?) {
        sharedPrefPayment3ds.edit {
            putString("payment_3ds_context", gson.toJson(context))
        }
    }

    fun getPaymentContext(): PaymentContext? =
        sharedPrefPayment3ds.getString("payment_3ds_context", null)?.let {
            gson.fromJson(it, PaymentContext::class.java)
        }

    companion object

    /**
     * Each path takes the id in the segment after picks or matches; Retrofit refuses a null path
     * value when it builds the request.
     */
    private interface PaymentService {
        @GET("picks/{id}/booking/new")
        fun getPicksPaymentInfo(@Path("id") id: Long?): Single<PaymentInfo>

        @GET("matches/{id}/booking/new")
        fun getMatchesPaymentInfo(@Path("id") id: Long?): Single<PaymentInfo>

        @GET("picks/{id}/booking/new")
        fun getPicksPaymentInfoWithPromoCode(
                @Path("id") id: Long?,
                @Query("coupon_code") couponCode: String?,
                @Query("use_credit") useCredit: Boolean
        ): Single<PaymentInfo>

        @GET("matches/{id}/booking/new")
        fun getMatchesPaymentInfoWithPromoCode(
                @Path("id") id: Long?,
                @Query("coupon_code") couponCode: String?,
                @Query("use_credit") useCredit: Boolean
        ): Single<PaymentInfo>

        @POST("picks/{id}/booking")
        fun postPicksPayment(
                @Path("id") id: Long?,
                @Body payment: Payment?
        ): Call<PaymentResult>

        @POST("matches/{id}/booking")
        fun postMatchesPayment(
                @Path("id") id: Long?,
                @Body payment: Payment?
        ): Call<PaymentResult>

        @PATCH("picks/{id}/booking/payment_source_for_pricing")
        suspend fun patchPicksPaymentSourceForPricing(
                @Path("id") id: Long,
                @Body method: BookingPaymentMethod
        ): BookingPaymentResponse

        @PATCH("matches/{id}/booking/payment_source_for_pricing")
        suspend fun patchMatchesPaymentSourceForPricing(
                @Path("id") id: Long,
                @Body method: BookingPaymentMethod
        ): BookingPaymentResponse
    }
}
