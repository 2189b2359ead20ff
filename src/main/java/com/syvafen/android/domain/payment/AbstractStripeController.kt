/*
 * Holds the choices made on a booking payment screen (CDW level, payment method, coupon, trip
 * reason, credit use and the legal checkboxes) and turns them into a payment request. Construction
 * configures Stripe with the publishable key from paymentInfo. sendPaymentConfirm builds a
 * PaymentContext from buildPayment and getPaymentBooking, then starts PaymentRequestService with
 * it. processPaymentResult and processPaymentError handle the outcome: they log analytics, then
 * either open rental instructions or show an error. onSaveInstanceState and onRestoreInstanceState
 * carry the choices across Activity recreation, using the companion's keys.
 */
package com.syvafen.android.domain.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CdwItem
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.Legal
import com.syvafen.android.data.model.payment.Payment
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.syvafen.android.data.model.payment.PaymentBooking
import com.syvafen.android.data.model.payment.PaymentConsistency
import com.syvafen.android.data.model.payment.PaymentContext
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.data.model.payment.PricingItem
import com.syvafen.android.data.model.payment.PricingSection
import com.syvafen.android.data.repository.PaymentMethodsRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.presentation.payment.rentalinstruction.RentalInstructionActivity
import com.syvafen.android.service.payment.PaymentRequestService
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.AdjustUtils
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import rx.subscriptions.CompositeSubscription

/**
 * Subclasses must implement onRequestPaymentMethodResult, and may override the open lifecycle,
 * booking and analytics hooks.
 */
abstract class AbstractStripeController(
    val context: Context,
    val paymentId: Long,
    val paymentType: String,
    var paymentInfo: PaymentInfo,
    var isPrivacyPolicyChecked: Boolean?,
    var isTermsChecked: Boolean,
    private val subscriptions: CompositeSubscription,
    var stripeControllerCallback: StripeControllerCallback
) {
    /**
     * Used here only to remember the selected payment method after a successful payment.
     */
    private val paymentMethodsRepository: PaymentMethodsRepository = PaymentMethodsRepository(context)

    /**
     * Implemented by the hosting screen; the Throwable overload takes optional actions for the
     * alert's buttons.
     */
    interface StripeControllerCallback {

        fun showPaymentFragment(): Unit

        fun showErrorAlert(message: String): Unit

        fun showErrorAlert(
            throwable: Throwable,
            firstCallback: AlertDialogBuilder.ActionCallBack? = null,
            secondCallback: AlertDialogBuilder.ActionCallBack? = null
        ): Unit
    }

    var creditCard: CreditCard? = null

    var creditCardList: ArrayList<CreditCard>? = null

    var selectedPaymentMethod: PaymentMethodType? = null

    var cdw: CdwItem? = null

    /**
     * A val with no initializer, so it must be assigned in init.
     */
    val stripe: Stripe

    var skipHolderCheck: Boolean = false

    /**
     * Set only by buildPaymentContext and by state restore; it is saved so the last request
     * survives recreation.
     */
    var paymentContext: PaymentContext? = null
        private set

    var couponCode: String? = null

    /**
     * Defaults to true, so credit is used unless a caller turns it off.
     */
    var useCredit: Boolean = true

    /**
     * Null means no choice yet; it is saved and restored only when non-null.
     */
    var saveCreditCardAcceptance: Boolean? = null

    /**
     * Defaults to PERSONAL, which is also the fallback when no saved value exists.
     */
    var tripReason: PaymentMethodType = PaymentMethodType.PERSONAL

    /**
     * Separate from stripeControllerCallback: the missing-CDW alert in sendPaymentConfirm goes
     * here, and if this is null that alert is dropped.
     */
    var paymentPresenterCallback: PaymentPresenter.PaymentPresenterCallback? = null

    protected val paymentRepository: PaymentRepository = PaymentRepository(context)

    /**
     * PaymentConfiguration is initialised with the same key before the Stripe instance is created.
     */
    init {
        val publishableKey = paymentInfo.stripePublishableKey
        PaymentConfiguration.init(context, publishableKey)
        stripe = Stripe(context, publishableKey)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) { }

    open fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SKIP_HOLDER_CHECK, skipHolderCheck)
        outState.putBoolean(TERMS_IS_CHECKED, isTermsChecked)
        // A Bundle cannot hold a null Boolean, so nullable flags are written only when set;
        // restore checks containsKey, so a missing key keeps the current value instead of becoming
        // false.
        isPrivacyPolicyChecked?.let { outState.putBoolean(PRIVACY_POLICY_IS_CHECKED, it) }
        outState.putParcelable(PAYMENT_CONTEXT, paymentContext)
        outState.putString(COUPON_CODE, couponCode)
        // Read back with valueOf, so toString must yield the enum constant's name.
        outState.putString(TRIP_REASON, tripReason.toString())
        saveCreditCardAcceptance?.let { outState.putBoolean(SAVE_CREDIT_CARD_ACCEPTANCE, it) }
    }

    open fun onRestoreInstanceState(saveState: Bundle) {
        // getBoolean returns false when the key is absent.
        skipHolderCheck = saveState.getBoolean(SKIP_HOLDER_CHECK)
        isTermsChecked = saveState.getBoolean(TERMS_IS_CHECKED)
        if (saveState.containsKey(PRIVACY_POLICY_IS_CHECKED)) {
            isPrivacyPolicyChecked = saveState.getBoolean(PRIVACY_POLICY_IS_CHECKED)
        }
        paymentContext = saveState.getParcelable(PAYMENT_CONTEXT)
        couponCode = saveState.getString(COUPON_CODE)
        val pm = saveState.getString(TRIP_REASON)
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        tripReason = if (pm != null) PaymentMethodType.valueOf(pm) else PaymentMethodType.PERSONAL
        if (saveState.containsKey(SAVE_CREDIT_CARD_ACCEPTANCE)) {
            saveCreditCardAcceptance = saveState.getBoolean(SAVE_CREDIT_CARD_ACCEPTANCE)
        }
    }

    /**
     * Clears the stored response for paymentId, then shows the alert, then sends an error event
     * carrying the server error code taken from the throwable.
     */
    fun processPaymentError(throwable: Throwable) {
        paymentRepository.clearPaymentResponse(paymentId)
        stripeControllerCallback.showErrorAlert(throwable)
        buildAnalytics("/booking/payment/error").run {
            error = ErrorMessageUtils.getServerExceptionCode(throwable)
            send()
        }
    }

    abstract fun onRequestPaymentMethodResult()

    /**
     * Reads the current field values each time it is called. The this@ qualifiers are needed
     * because PaymentBooking has properties with the same names, and inside apply a bare name
     * would refer to the receiver.
     */
    open fun getPaymentBooking(): PaymentBooking = PaymentBooking().apply {
        cdwLevel = cdw?.level
        couponCode = this@AbstractStripeController.couponCode
        tripReason = this@AbstractStripeController.tripReason
        useCredit = this@AbstractStripeController.useCredit
        paymentMethod = selectedPaymentMethod
        saveCreditCardAcceptance = this@AbstractStripeController.saveCreditCardAcceptance
    }

    open fun sendPaymentConfirm() {
        // A local copy lets the nullable var be smart-cast after the null check.
        val cdw = cdw
        if (cdw == null) {
            paymentPresenterCallback?.showErrorAlert(context.getString(R.string.payment_cdw_title))
            return
        }
        PaymentRequestService
                .create(context, buildPaymentContext(cdw), false)
                .run(context::startService)
    }

    /**
     * The "/order/instantly_booked" view is sent only when paymentType is "picks". The Adjust
     * revenue and currency are null when trackingParams is absent. The activity finishes after
     * launching the rental instructions, so the payment screen leaves the back stack.
     */
    open fun processPaymentResult(paymentResult: PaymentResult, activity: Activity) {
        val orderId = paymentRepository.paymentOrderId
        if ("picks" == paymentType) {
            AnalyticsUtils.sendViewWithValues(
                    "/order/instantly_booked",
                    hashMapOf("order_id" to orderId)
            )
        }
        selectedPaymentMethod?.let { paymentMethodsRepository.saveLastPaymentMethod(it) }

        buildAnalytics("/booking/payment/success").send()
        AdjustUtils.sendEvent(
                event = AdjustUtils.Event.BOOKING_PAYMENT_SUCCESS,
                params = mapOf(
                        "is_first_booking" to paymentResult.isFirstBooking.toString(),
                        "order_id" to orderId.toString()
                ),
                revenue = paymentResult.trackingParams?.amount?.toDouble(),
                currencyId = paymentResult.trackingParams?.currency
        )
        activity.startActivity(RentalInstructionActivity.create(context, paymentResult))
        activity.finish()
    }

    /**
     * Pulls order data from paymentInfo.orderSection and choices from this controller;
     * hasAuthenticationId is always false in this base version.
     */
    open fun buildAnalytics(screenName: String): PaymentAnalyticsEvent {
        val orderSection = paymentInfo.orderSection
        return PaymentAnalyticsEvent().apply {
            this.screenName = screenName
            type = paymentType
            objectId = paymentId
            cdwLevel = cdw?.level
            hasAuthenticationId = false
            paymentMethod = selectedPaymentMethod
            cardFunding = creditCard?.cardFunding
            orderId = orderSection.orderId
            isOpen = orderSection.isOpen
            isInstantBookable = orderSection.isInstantBookable
        }
    }

    /**
     * totalPrice comes from the pricing entry for the chosen CDW level, and the other consistency
     * fields come from the order section. Skip-holder and legal flags are copied as they are at
     * call time.
     */
    protected fun buildPayment(cdw: CdwItem): Payment {
        val pricingItem = getSelectedPricing(paymentInfo.pricingSection, cdw)
        val orderSection = paymentInfo.orderSection
        val paymentConsistency = PaymentConsistency(
                startsAt = orderSection.startsAt,
                endsAt = orderSection.endsAt,
                totalPrice = pricingItem.totalPrice,
                distance = orderSection.distance,
                mileagePackageDistance = orderSection.mileagePackageDistance,
                country = orderSection.country
        )
        val legal = Legal(isTermsChecked, isPrivacyPolicyChecked)
        return Payment().apply {
            booking = getPaymentBooking()
            consistency = paymentConsistency
            skipHolderCheck = this@AbstractStripeController.skipHolderCheck
            this.legal = legal
        }
    }

    /**
     * Storing the result in paymentContext as a side effect means onSaveInstanceState includes the
     * request just sent.
     */
    private fun buildPaymentContext(cdw: CdwItem): PaymentContext {
        val payment = buildPayment(cdw)
        val paymentContext = PaymentContext().apply {
            this.payment = payment
            paymentId = this@AbstractStripeController.paymentId
            paymentType = this@AbstractStripeController.paymentType
            isOpen = paymentInfo.orderSection.isOpen
        }
        this.paymentContext = paymentContext
        return paymentContext
    }

    /**
     * Throws NullPointerException if the pricing section has no cdwLevel map, or if it has no
     * entry for cdw.level.
     */
    private fun getSelectedPricing(pricingSection: PricingSection, cdw: CdwItem): PricingItem =
            pricingSection.cdwLevel!!.get(cdw.level)!!

    /**
     * Keys carry the class name as prefix, so they stay distinct from other entries the host
     * writes to the same Bundle.
     */
    companion object {
        private const val SKIP_HOLDER_CHECK = "AbstractStripeController.SKIP_HOLDER_CHECK"

        private const val TERMS_IS_CHECKED = "AbstractStripeController.TERMS_IS_CHECKED"

        private const val PRIVACY_POLICY_IS_CHECKED = "AbstractStripeController.PRIVACY_POLICY_IS_CHECKED"

        private const val PAYMENT_CONTEXT = "AbstractStripeController.PAYMENT_CONTEXT"

        private const val COUPON_CODE = "AbstractStripeController.COUPON_CODE"

        private const val SAVE_CREDIT_CARD_ACCEPTANCE = "AbstractStripeController.SAVE_CREDIT_CARD_ACCEPTANCE"

        private const val TRIP_REASON = "AbstractStripeController.TRIP_REASON"
    }
}
