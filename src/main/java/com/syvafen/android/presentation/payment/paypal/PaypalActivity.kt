/*
 * Runs a PayPal payment: the activity opens the PayPal URL through OneTimeTokenActivity, reads the
 * return deeplink, then starts PaymentRequestService to confirm the payment with the billing
 * agreement id. The outcome comes back through PaymentRequestReceiver as processPaymentResult or
 * processPaymentError. The paymentContext is kept in PaymentRepository before leaving for PayPal
 * and in the saved-instance bundle, so a recreated or newly launched instance can recover it.
 * create() builds the first launch intent. onCreate picks one of three paths, and onNewIntent
 * handles deeplinks delivered to an instance that is already running.
 */
package com.syvafen.android.presentation.payment.paypal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.data.model.payment.AnalyticsUtilsPayment
import com.syvafen.android.data.model.payment.Payment
import com.syvafen.android.data.model.payment.PaymentContext
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.data.repository.PaymentMethodsRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.payment.rentalinstruction.RentalInstructionActivity
import com.syvafen.android.receiver.PaymentRequestReceiver
import com.syvafen.android.service.payment.PaymentRequestService
import com.syvafen.android.util.ErrorAlertUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.AdjustUtils
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.HybridDialogCallback
import com.raltatia.router.Router

class PaypalActivity : BaseActivity(), PaymentRequestReceiver.OnPaymentRequestResult {

    /************
     * Variables
     ************/

    private val infoTextView by bind<TextView>(R.id.paypal_info)

    /**
     * The receiver gets this activity as its OnPaymentRequestResult, so the service's success and
     * failure broadcasts end up in processPaymentResult or processPaymentError.
     */
    private val paymentRequestReceiver = PaymentRequestReceiver(this)

    private lateinit var paymentRepository: PaymentRepository

    /**
     * Both buttons of the error alert use this callback: it finishes the activity first, then
     * routes to the button's URL when one is given.
     */
    private val openUrlAndCloseActivity = object : AlertDialogBuilder.ActionCallBack {
        override fun onClick(url: String?) {
            finish()
            url?.let { Router.open(this@PaypalActivity, it) }
        }
    }

    private var paymentContext: PaymentContext? = null
    /**
     * Holds the host of the last handled deeplink; onCreate treats it being non-null as a sign
     * that the PayPal return was already processed.
     */
    private var paypalDeeplink: String? = null
    private var paypalUrl: String? = null
    /**
     * True once confirmation has started; it is saved and restored so the "confirm" info text
     * survives recreation.
     */
    private var confirmPaypalPayment: Boolean = false

    /***********
     * Lifecycle
     ***********/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal)

        paymentRepository = PaymentRepository(this)

        // Saved state takes precedence over the launch extras; with neither present the activity
        // fails immediately.
        val bundle: Bundle = savedInstanceState ?: intent.extras ?: throw IllegalStateException("No bundle")
        paypalUrl = bundle.getString(PAYPAL_URL)
        paypalDeeplink = bundle.getString(PAYPAL_DEEPLINK)
        paymentContext = bundle.getParcelable(PAYMENT_CONTEXT)
        confirmPaypalPayment = bundle.getBoolean(PAYPAL_CONFIRM_PAYMENT)

        if (confirmPaypalPayment) bindConfirmPaypalPaymentText()

        // Falls back to the copy stored by openPaypalWeb, for instances started by a deeplink
        // without the launch extras.
        paymentContext = paymentContext ?: paymentRepository.getPaymentContext()

        // Any result the repository stored for this payment id, either a PaymentResult or an
        // Exception, or null if none is stored yet.
        val paypalResponse = paymentRepository.getPaymentRequestResult(paymentContext?.paymentId)
        val deepLink = intent.data

        // A stored result is replayed only after a deeplink was handled, for example after
        // recreation. Otherwise a deeplink in the launch intent is handled. Only a first launch
        // opens PayPal; a recreated instance with no result just waits for the broadcast.
        when {
            paypalResponse != null && paypalDeeplink != null -> processPaymentResponse(paypalResponse)
            deepLink != null -> handleDeeplink(deepLink)
            savedInstanceState == null -> openPaypalWeb()
        }
    }

    /**
     * The context is saved before leaving, so the instance that receives the return deeplink can
     * recover it; a null URL does nothing.
     */
    private fun openPaypalWeb() {
        paypalUrl?.let {
            paymentRepository.savePaymentContext(paymentContext)
            startActivity(OneTimeTokenActivity.openUrlWithTott(this, it, 1, null))
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_FAILED)
        filter.addAction(PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_SUCCEED)
        // Broadcasts are only received between onStart and onStop; the repository lookup in
        // onCreate is the other way a result reaches this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentRequestReceiver, filter)
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentRequestReceiver)
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setResult(RESULT_OK)

        val deepLink = intent.data
        deepLink?.let { handleDeeplink(it) }
    }

    /**
     * Dispatches on runtime type; any other value is ignored silently.
     */
    private fun processPaymentResponse(paymentResponse: Any) {
        when (paymentResponse) {
            is PaymentResult -> processPaymentResult(paymentResponse)
            is Exception -> processPaymentError(paymentResponse)
        }
    }

    /**
     * Sends analytics and an Adjust event, records PayPal as the last payment method, finishes
     * with RESULT_OK, then opens the rental instructions for the result. isInstantBookable is true
     * only when paymentType equals "picks".
     */
    override fun processPaymentResult(paymentResult: PaymentResult?) {
        val paymentType = paymentContext?.paymentType
        val paymentId = paymentContext?.paymentId
        val cdwLevel = paymentContext?.payment?.booking?.cdwLevel
        AnalyticsUtilsPayment.sendPaymentView(
                "/booking/payment/success",
                paymentType,
                paymentId,
                cdwLevel,
                hasAuthenticationId = null,
                isStoredPaymentCreditCard = null,
                paymentMethod = PaymentMethodType.PAYPAL,
                error = null,
                orderId = paymentRepository.paymentOrderId,
                isOpen = paymentContext?.isOpen,
                isInstantBookable = "picks" == paymentContext?.paymentType
        )

        // Amount and currency become null when the result or its tracking params are missing.
        AdjustUtils.sendEvent(AdjustUtils.Event.BOOKING_PAYMENT_SUCCESS, paymentResult?.trackingParams?.amount?.toDouble(), paymentResult?.trackingParams?.currency)

        PaymentMethodsRepository(applicationContext).saveLastPaymentMethod(PaymentMethodType.PAYPAL)
        setResult(RESULT_OK, Intent())
        finish()
        startActivity(RentalInstructionActivity.create(this, paymentResult))
    }

    /**
     * The server error code goes into analytics; the alert that follows closes the activity from
     * either button.
     */
    override fun processPaymentError(throwable: Throwable?) {
        val paymentType = paymentContext?.paymentType
        val paymentId = paymentContext?.paymentId
        val cdwLevel = paymentContext?.payment?.booking?.cdwLevel

        AnalyticsUtilsPayment.sendPaymentView(
                "/booking/payment/error",
                paymentType,
                paymentId,
                cdwLevel,
                hasAuthenticationId = null,
                isStoredPaymentCreditCard = null,
                paymentMethod = PaymentMethodType.PAYPAL,
                error = ErrorMessageUtils.getServerExceptionCode(throwable),
                orderId = paymentRepository.paymentOrderId,
                isOpen = paymentContext?.isOpen,
                isInstantBookable = "picks" == paymentContext?.paymentType
        )
        ErrorAlertUtils.getErrorAlert(
                this,
                throwable,
                openUrlAndCloseActivity,
                openUrlAndCloseActivity
        ).show()
    }

    /**
     * The host selects the action. For example, a link whose host is "paypal_return" confirms the
     * payment, "paypal_error" opens the error page, and any other host closes the screen.
     */
    private fun handleDeeplink(deepLink: Uri) {
        paypalDeeplink = deepLink.host
        if (paypalDeeplink == "paypal_return") {
            confirmPaypalPayment(deepLink.toString())
        } else if (paypalDeeplink == "paypal_error") {
            showPaypalError(deepLink.toString())
        } else {
            finish()
        }
    }

    private fun showPaypalError(webUrl: String) {
        Router.open(this, webUrl, null, object : HybridDialogCallback {
            override fun onBothAction(url: String?) {
                finish()
            }
        })
    }

    /**
     * The flag is set and the text bound first, so a recreation during the service call still
     * shows the confirm state.
     */
    private fun confirmPaypalPayment(webUrl: String) {
        confirmPaypalPayment = true
        bindConfirmPaypalPaymentText()

        val uri = Uri.parse(webUrl)
        // A missing query parameter gives a null id, which is passed on unchanged.
        val nonce = uri.getQueryParameter("paypal_billing_agreement_id")
        val payment = Payment.copyWithPaypalBillingAgreementId(paymentContext?.payment, nonce)

        // A fresh context copies only the id, type and open flag next to the updated payment.
        val context = PaymentContext()
        context.payment = payment
        context.paymentId = paymentContext?.paymentId
        context.paymentType = paymentContext?.paymentType
        context.isOpen = paymentContext?.isOpen

        // Clearing the stored response stops onCreate from replaying an earlier result for this id
        // while the new request runs.
        paymentRepository.clearPaymentResponse(paymentContext?.paymentId)
        startService(PaymentRequestService.create(this, context, true))
    }

    /**
     * The same keys as in create() are used, so onCreate reads saved state and launch extras the
     * same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(PAYPAL_URL, paypalUrl)
        outState.putParcelable(PAYMENT_CONTEXT, paymentContext)
        outState.putString(PAYPAL_DEEPLINK, paypalDeeplink)
        outState.putBoolean(PAYPAL_CONFIRM_PAYMENT, confirmPaypalPayment)
        super.onSaveInstanceState(outState)
    }

    private fun bindConfirmPaypalPaymentText() {
        infoTextView.setText(R.string.payment_3ds_confirm)
    }

    /*********************
     * Static helpers
     *********************/

    companion object {
        private const val PAYPAL_URL = "PaypalActivity.PAYPAL_URL"
        private const val PAYPAL_DEEPLINK = "PaypalActivity.PAYPAL_DEEPLINK"
        private const val PAYMENT_CONTEXT = "PaypalActivity.PAYMENT_CONTEXT"
        private const val PAYPAL_CONFIRM_PAYMENT = "PaypalActivity.PAYPAL_CONFIRM_PAYMENT"

        /**
         * Only the context and URL are passed; the deeplink is absent and the confirm flag
         * defaults to false, which leads onCreate to open PayPal.
         */
        fun create(context: Context, paypalUrl: String, paymentContext: PaymentContext): Intent {
            val intent = Intent(context, PaypalActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(PAYMENT_CONTEXT, paymentContext)
            bundle.putString(PAYPAL_URL, paypalUrl)
            intent.putExtras(bundle)
            return intent
        }
    }
}
