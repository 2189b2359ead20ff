// Stand-in for the Stripe SDK's client, com.stripe.android.Stripe (payments-core 20.47.3), whose calls
// go to Stripe's servers (api.stripe.com), a billing service that can't be had here: this class replaces
// the SDK's own (same name; the rest of the SDK stays as served). Only the members the app calls, and the
// companion's two settings the rest of the SDK reads. The processor's answers come from backend.Billing,
// which declines every card unless a test accepts cards: a payment method is then refused with a card
// error, and a card authentication (3-D Secure) fails.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import backend.Billing
import com.stripe.android.core.AppInfo
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

class Stripe(context: Context, private val publishableKey: String) {

    private val main = Handler(Looper.getMainLooper())

    /** Creates a card payment method at the processor; the answer comes on the main thread. */
    fun createPaymentMethod(
        paymentMethodCreateParams: PaymentMethodCreateParams,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<PaymentMethod>
    ) {
        val id = Billing.createPaymentMethod()
        main.post {
            if (id != null) callback.onSuccess(StripeStandInModels.paymentMethod(id))
            else callback.onError(StripeStandInModels.cardDeclined())
        }
    }

    /** Opens the card holder's authentication of the payment; its result comes back to [activity]. */
    fun handleNextActionForPayment(activity: ComponentActivity, clientSecret: String, stripeAccountId: String? = null) {
        startAuthentication(activity, clientSecret)
    }

    /** Reads an authentication's result: true when [requestCode] and [data] are one. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false
        val clientSecret = data.getStringExtra(StripeAuthenticationActivity.EXTRA_CLIENT_SECRET) ?: return false
        val succeeded = Billing.status(Billing.intentOf(clientSecret)) == Billing.SUCCEEDED
        main.post { callback.onSuccess(StripeStandInModels.paymentIntentResult(clientSecret, succeeded)) }
        return true
    }

    private fun startAuthentication(activity: Activity, clientSecret: String) {
        activity.startActivityForResult(
            Intent(activity, StripeAuthenticationActivity::class.java)
                .putExtra(StripeAuthenticationActivity.EXTRA_CLIENT_SECRET, clientSecret),
            PAYMENT_REQUEST_CODE
        )
    }

    companion object {
        /** The request code of a payment's authentication, as the SDK's. */
        const val PAYMENT_REQUEST_CODE = 50000

        var appInfo: AppInfo? = null

        var advancedFraudSignalsEnabled: Boolean = true
    }
}
