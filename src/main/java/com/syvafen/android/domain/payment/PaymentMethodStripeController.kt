/*
 * Adds Stripe card payments, including Stripe's extra authentication step, on top of the shared
 * Stripe controller. When the server's payment result asks for a Stripe action,
 * processPaymentResult stores the booking and deposit ids and then either shows the server's
 * alert, whose button starts authentication, or opens a loading fragment. authenticatePayment
 * hands the client secret to Stripe. The outcome comes back through onActivityResult and
 * onPaymentResult, and sendPaymentConfirm then posts the confirmation. Two flags keep
 * authentication from starting twice, and they survive activity recreation, with the ids and
 * analytics fields, through the save and restore methods.
 */
package com.syvafen.android.domain.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.Payment
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.syvafen.android.data.model.payment.PaymentBooking
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.data.model.payment.TrackingParams
import com.syvafen.android.presentation.payment.threeds.PaymentMethodStripeLoadingFragment
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.timber.Timber
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.CardParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import rx.subscriptions.CompositeSubscription

/**
 * The activity is kept here as well as passed to the base class because Stripe's next-action call
 * needs it; saveCreditCardAcceptance and skipHolderCheck are only passed through.
 */
class PaymentMethodStripeController(private val activity: ComponentActivity,
                                    paymentId: Long,
                                    paymentType: String,
                                    paymentInfo: PaymentInfo,
                                    subscriptions: CompositeSubscription,
                                    stripeControllerCallback: AbstractStripeController.StripeControllerCallback,
                                    saveCreditCardAcceptance: Boolean? = null,
                                    skipHolderCheck: Boolean = false) : AbstractStripeController(activity,
        paymentId,
        paymentType,
        paymentInfo,
        saveCreditCardAcceptance,
        skipHolderCheck,
        subscriptions,
        stripeControllerCallback) {
    /**
     * Set from a Stripe-action payment result or setBookingPaymentId, copied onto the booking when
     * present, and cleared when authentication fails with an error.
     */
    private var bookingPaymentId: String? = null
    private var depositPaymentId: String? = null
    /**
     * True once Stripe has returned an authentication result; while it is true,
     * authenticatePayment does nothing, and the alert's button resets it to false before retrying.
     */
    private var authenticatePaymentHasResult: Boolean = false
    /**
     * True from the moment authentication starts until its result arrives; a second Stripe-action
     * result while it is set only shows the payment fragment again, and onResume delays its retry.
     */
    private var authenticatePaymentRequested: Boolean = false
    private var trackingParams: TrackingParams? = null
    private var actionSubject: String? = null
    /**
     * Id of the Stripe payment method created from the card, or taken from the card in
     * getPaymentBooking; it takes priority over the card's source id.
     */
    private var stripePaymentMethodId: String? = null
    /**
     * Set by sendPaymentConfirm when the booking has no payment method yet, and called by
     * buildStripePaymentMethod when creation finishes.
     */
    private var createPaymentMethodCallback: CreatePaymentMethodCallback? = null

    override fun getPaymentBooking(): PaymentBooking {
        val paymentBooking = super.getPaymentBooking()
        val sourceId = creditCard?.sourceId
        // The card's id is copied only while no id is held, so an id set earlier by Stripe or
        // restored state is kept.
        stripePaymentMethodId = stripePaymentMethodId ?: creditCard?.paymentMethodId
        // The payment method id wins: for a card with both paymentMethodId and sourceId, only
        // paymentMethodId goes on the booking, and remoteSourceId is set only when no method id
        // exists.
        stripePaymentMethodId?.let {
            paymentBooking.paymentMethodId = it
        } ?: let {
            sourceId?.let {
                paymentBooking.remoteSourceId = it
            }
        }
        // Each id is copied only when known; otherwise the base booking's value stays.
        bookingPaymentId?.let {
            paymentBooking.bookingPaymentId = it
        }
        depositPaymentId?.let {
            paymentBooking.depositPaymentId = it
        }
        return paymentBooking
    }

    override fun processPaymentResult(paymentResult: PaymentResult, activity: Activity) {
        Timber.d("processPaymentResult")
        when {
            // Results without a required Stripe action go to the base class.
            paymentResult.isRequiredStripeAction -> {
                // Authentication is already under way, so the payment screen is shown again and no
                // second authentication is started.
                if (authenticatePaymentRequested) {
                    stripeControllerCallback.showPaymentFragment()
                    return
                }
                Timber.d("paymentResult.isRequiredStripeAction")
                bookingPaymentId = paymentResult.bookingPaymentId
                depositPaymentId = paymentResult.depositPaymentId
                // With a server alert, authentication starts only when the user taps an action;
                // the flag is reset first so authenticatePayment does not skip the attempt after
                // an earlier result.
                paymentResult.alert?.let {
                    AlertDialogBuilder.getAlertDialog(it, context, object : AlertDialogBuilder.ActionCallBack {
                        override fun onClick(action: String?) {
                            authenticatePaymentHasResult = false
                            authenticatePayment(paymentResult)
                        }
                    }, null).show()
                } ?: let {
                    Timber.d("showPaymentMethodStripeLoading")
                    showPaymentMethodStripeLoading(paymentResult)
                }
            }
            else -> {
                super.processPaymentResult(paymentResult, activity)
            }
        }
    }

    /**
     * Builds Stripe card params from the stored card and creates a payment method; nothing happens
     * if the card or its card info is null.
     */
    override fun onRequestPaymentMethodResult() {
        creditCard?.let { creditCard ->
            creditCard.cardInfo?.let { cardInfo ->
                cardInfo.getStripeCardParams().let { cardParams ->
                    buildStripePaymentMethod(cardParams)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        when (requestCode) {
            // Only this request code is routed to Stripe's result handling; all others go to the
            // base class.
            AUTHENTICATE_PAYMENT_REQUEST_CODE -> {
                onPaymentResult(requestCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Writes the flags, ids and analytics fields under this class's keys so a recreated activity
     * resumes at the same step; onRestoreInstanceState reads the same keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.d("onSaveInstanceState authenticatePaymentHasResult=$authenticatePaymentHasResult")
        outState.putString(PaymentMethodStripeController.DEPOSIT_PAYMENT_ID, depositPaymentId)
        outState.putString(PaymentMethodStripeController.PAYMENT_METHOD_ID, stripePaymentMethodId)
        outState.putBoolean(PaymentMethodStripeController.AUTHENTICATE_PAYMENT_HAS_RESULT, authenticatePaymentHasResult)
        outState.putBoolean(PaymentMethodStripeController.AUTHENTICATE_PAYMENT_REQUESTED, authenticatePaymentRequested)
        outState.putParcelable(PaymentMethodStripeController.TRACKING_PARAMS, trackingParams)
        outState.putString(PaymentMethodStripeController.ACTION_SUBJECT, actionSubject)
    }

    override fun onRestoreInstanceState(saveState: Bundle) {
        super.onRestoreInstanceState(saveState)
        Timber.d("onRestoreInstanceState authenticatePaymentHasResult=$authenticatePaymentHasResult")
        depositPaymentId = saveState.getString(PaymentMethodStripeController.DEPOSIT_PAYMENT_ID)
        stripePaymentMethodId = saveState.getString(PaymentMethodStripeController.PAYMENT_METHOD_ID)
        // A missing key reads back as false, so a bundle without these keys looks as if no
        // authentication has started.
        authenticatePaymentHasResult = saveState.getBoolean(PaymentMethodStripeController.AUTHENTICATE_PAYMENT_HAS_RESULT)
        authenticatePaymentRequested = saveState.getBoolean(PaymentMethodStripeController.AUTHENTICATE_PAYMENT_REQUESTED)
        trackingParams = saveState.getParcelable(PaymentMethodStripeController.TRACKING_PARAMS)
        actionSubject = saveState.getString(PaymentMethodStripeController.ACTION_SUBJECT)
    }

    /**
     * Amount, card scheme and action subject are filled in by authenticatePayment; before that
     * they are null.
     */
    override fun buildAnalytics(screenName: String): PaymentAnalyticsEvent {
        val analyticsEvent = super.buildAnalytics(screenName)
        analyticsEvent.amount = trackingParams?.amount
        analyticsEvent.cardScheme = trackingParams?.cardScheme
        analyticsEvent.actionSubject = actionSubject
        return analyticsEvent
    }

    /**
     * Starts authentication at once unless one is pending, in which case it retries on the main
     * thread 3000 ms later; authenticatePayment still returns early if a result has arrived by
     * then.
     */
    fun onResume(paymentResult: PaymentResult) {
        if (!authenticatePaymentRequested) {
            authenticatePayment(paymentResult)
        } else {
            // Authentication was already started: retry after a short delay
            Handler(Looper.getMainLooper()).postDelayed({ authenticatePayment(paymentResult) }, 3000)
        }
    }

    /**
     * Gives the payment intent's client secret to Stripe to run the next action. The requested
     * flag is set before the client secret is checked, so a result with no secret marks
     * authentication as requested without starting it.
     */
    private fun authenticatePayment(result: PaymentResult) {
        Timber.d("authenticatePayment authenticatePaymentHasResult=$authenticatePaymentHasResult")
        if (!authenticatePaymentHasResult) {
            authenticatePaymentRequested = true
            val clientSecret = result.clientSecret ?: return
            stripe.handleNextActionForPayment(activity, clientSecret)
            Timber.d("stripe.authenticatePayment")
            // These fields feed buildAnalytics and are kept across recreation.
            trackingParams = result.trackingParams
            actionSubject = result.actionSubject
            buildAnalytics("/booking/3ds2").send()
        }
    }

    /**
     * If any value the loading fragment needs is null, including the Stripe payment method id and
     * the booking payment id, it returns without showing anything.
     */
    private fun showPaymentMethodStripeLoading(result: PaymentResult) {
        creditCardList ?: return
        selectedPaymentMethod ?: return
        creditCard ?: return
        cdw ?: return
        stripePaymentMethodId ?: return
        bookingPaymentId ?: return

        // The null checks above make the !! assertions below hold.
        val context = PaymentMethodStripeLoadingFragment.PaymentMethodStripeContext(paymentId,
                paymentType,
                paymentInfo,
                creditCardList!!,
                selectedPaymentMethod!!,
                creditCard!!,
                cdw!!,
                result,
                stripePaymentMethodId!!,
                bookingPaymentId!!,
                skipHolderCheck,
                couponCode,
                isPrivacyPolicyChecked,
                isTermsChecked,
                saveCreditCardAcceptance,
                useCredit)
        paymentPresenterCallback?.showPaymentMethodStripeLoadingFragment(PaymentMethodStripeLoadingFragment.create(context))
    }

    /**
     * Stripe creates the payment method asynchronously; on success the id is stored for the
     * booking, and createPaymentMethodCallback, if set, is told of success or error.
     */
    private fun buildStripePaymentMethod(params: CardParams) {
        val paymentMethodParam = PaymentMethodCreateParams.createCard(params)
        stripe.createPaymentMethod(paymentMethodParam,
                callback = object : ApiResultCallback<PaymentMethod> {
                    override fun onSuccess(paymentMethod: PaymentMethod) {
                        setStripePaymentMethodId(paymentMethod.id)
                        createPaymentMethodCallback?.onCreateSuccess()
                    }

                    override fun onError(e: Exception) {
                        Timber.e(e, "createPaymentMethodSynchronous exception")
                        createPaymentMethodCallback?.onCreateError(e)
                    }
                })
    }

    /**
     * Records that a result came back and clears the pending flag before Stripe parses the intent,
     * so a later onResume or alert tap sees the new state.
     */
    private fun onPaymentResult(requestCode: Int, intent: Intent) {
        authenticatePaymentHasResult = true
        authenticatePaymentRequested = false
        stripe.onPaymentResult(requestCode, intent, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                onPaymentResultSuccess(result)
            }

            override fun onError(e: Exception) {
                onPaymentResultError(e)
            }
        })
    }

    /**
     * Succeeded, canceled, failed and timed-out outcomes all send an analytics event and then
     * confirm with the server; any other outcome only shows the default error alert.
     */
    private fun onPaymentResultSuccess(result: PaymentIntentResult) {
        when (result.outcome) {
            StripeIntentResult.Outcome.SUCCEEDED -> {
                Timber.d("onPaymentResultSuccess result.outcome=StripeIntentResult.Outcome.SUCCEEDED")
                buildAnalytics("/booking/3ds2/successful").send()
                sendPaymentConfirm()
            }
            StripeIntentResult.Outcome.CANCELED,
            StripeIntentResult.Outcome.FAILED,
            StripeIntentResult.Outcome.TIMEDOUT,
            -> {
                Timber.d("onPaymentResultSuccess result.outcome=StripeIntentResult.Outcome.FAILED")
                // Error code and message come from the intent's last payment error, which may be
                // null, and the status from the intent itself.
                buildAnalytics("/booking/3ds2/error").apply {
                    error = result.intent.lastPaymentError?.code
                    errorMessage = result.intent.lastPaymentError?.message
                    errorTransactionStatus = result.intent.status.toString()
                }.send()
                sendPaymentConfirm()
            }
            else -> {
                stripeControllerCallback.showErrorAlert(context.getString(R.string.error_default))
            }
        }
    }

    /**
     * Clears the cached payment response and the booking payment id so the next attempt does not
     * reuse them, then returns to the payment screen.
     */
    private fun onPaymentResultError(e: Exception) {
        Timber.e(e, "Payment Authentication error")
        paymentRepository.clearPaymentResponse(paymentId)
        bookingPaymentId = null
        stripeControllerCallback.showPaymentFragment()
    }

    /**
     * Without a cdw it shows an error and stops. PayPal payments, and bookings that already carry
     * a payment method id or remote source id, go straight to the base confirmation; otherwise
     * confirmation waits for createPaymentMethodCallback, which calls this method again once
     * buildStripePaymentMethod succeeds.
     */
    override fun sendPaymentConfirm() {
        cdw ?: let {
            paymentPresenterCallback?.showErrorAlert(context.getString(R.string.payment_cdw_title))
            return
        }
        val payment = buildPayment(cdw!!)
        if (PaymentMethodType.PAYPAL == payment.booking.paymentMethod) {
            super.sendPaymentConfirm()
        } else {
            if (paymentHasPaymentMethodIdOrRemoteSourceId(payment)) {
                super.sendPaymentConfirm()
            } else {
                // Confirmation is retried once the Stripe payment method has been created
                createPaymentMethodCallback = object : CreatePaymentMethodCallback {
                    override fun onCreateSuccess() {
                        sendPaymentConfirm()
                    }

                    override fun onCreateError(error: Throwable) {
                        stripeControllerCallback.showErrorAlert(error)
                    }
                }
            }
        }
    }

    /**
     * Either id is enough for the base confirmation.
     */
    private fun paymentHasPaymentMethodIdOrRemoteSourceId(payment: Payment): Boolean {
        val booking = payment.booking
        return booking.paymentMethodId != null || booking.remoteSourceId != null
    }

    fun setBookingPaymentId(bookingPaymentId: String?) {
        this.bookingPaymentId = bookingPaymentId
    }

    fun setStripePaymentMethodId(stripePaymentMethodId: String?) {
        this.stripePaymentMethodId = stripePaymentMethodId
    }

    /**
     * Lets sendPaymentConfirm wait for the asynchronous payment method creation in
     * buildStripePaymentMethod.
     */
    interface CreatePaymentMethodCallback {
        fun onCreateSuccess()
        fun onCreateError(error: Throwable)
    }

    /**
     * Keys for the saved instance state, plus the request code that onActivityResult routes to
     * Stripe.
     */
    companion object {
        const val PAYMENT_METHOD_ID = "PaymentMethodStripeController.PAYMENT_METHOD_ID"
        const val DEPOSIT_PAYMENT_ID = "PaymentMethodStripeController.DEPOSIT_PAYMENT_ID"
        const val AUTHENTICATE_PAYMENT_HAS_RESULT = "PaymentMethodStripeController.AUTHENTICATE_PAYMENT_HAS_RESULT"
        const val AUTHENTICATE_PAYMENT_REQUESTED = "PaymentMethodStripeController.AUTHENTICATE_PAYMENT_REQUESTED"
        const val AUTHENTICATE_PAYMENT_REQUEST_CODE = 50000
        private const val TRACKING_PARAMS = "PaymentMethodStripeController.TRACKING_PARAMS"
        private const val ACTION_SUBJECT = "PaymentMethodStripeController.ACTION_SUBJECT"
    }
}
