/*
 * Every sending method ends in sendView, which builds one map with object_id first and the
 * caller's values after it, then hands it to send. send turns each non-null value into its text,
 * adds the anonymous id and passes the view to captur. valuesAddOrderIdIsInstantBookingIsOpen only
 * fills a caller's map and sends nothing.
 */
package com.syvafen.android.util

import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.raltatia.captur.domain.Captur
import com.raltatia.timber.Timber

/**
 * Screen views and events for analytics, sent as Captur views: the view's path and its attributes
 * (the object it is about, then the caller's values), all as text. Null values are left out, and a
 * null path (a caller's `when` without a matching case) sends nothing.
 * Views sent before [captur] is set (at application start, from DRApplication's Captur) are only
 * logged.
 */
object AnalyticsUtils {

    /** The Captur instance the views go through; the application sets it once Captur is set up. */
    @JvmStatic
    var captur: Captur? = null

    /** The install's anonymous id, sent with every view. */
    @JvmField
    var sAnonymousId: String? = null

    @JvmStatic
    @JvmOverloads
    fun sendView(screenName: String?, objectId: Long? = null, properties: Map<String, Any?>? = null) {
        if (screenName == null) return
        val attributes = mutableMapOf<String, Any?>()
        // Put before the caller's values, so a caller's object_id key replaces it; a null id stays
        // in the map until send drops it.
        attributes[OBJECT_ID] = objectId
        properties?.let { attributes.putAll(it) }
        send(screenName, attributes)
    }

    @JvmStatic
    fun sendViewWithObjectId(screenName: String?, objectId: Long?) {
        sendView(screenName, objectId)
    }

    @JvmStatic
    fun sendViewWithValues(event: String?, values: Map<String, Any?>?) {
        sendView(event, null, values)
    }

    @JvmStatic
    fun sendViewWithOrderId(path: String, orderId: Long?) {
        // An order id of 42 sends {order_id=42}; a null order id leaves only the anonymous id.
        sendViewWithValues(path, mapOf(ORDER_ID to orderId))
    }

    @JvmStatic
    fun sendViewWidthObjectIdAndCarId(path: String, objectId: Long?, carId: Long?) {
        sendView(path, objectId, mapOf(CAR_ID to carId))
    }

    @JvmStatic
    fun sendViewWidthObjectIdCardIdAndValues(
        path: String,
        objectId: Long?,
        carId: Long?,
        values: Map<String, Any?>?
    ) {
        // car_id goes in first, so the caller's values can replace it; sendView then puts
        // object_id ahead of this whole map.
        val attributes = mutableMapOf<String, Any?>(CAR_ID to carId)
        values?.let { attributes.putAll(it) }
        sendView(path, objectId, attributes)
    }

    @JvmStatic
    fun sendViewWidthObjectIdAgreementType(path: String, objectId: Long?, flowType: AgreementType?) {
        sendViewWidthObjectIdAgreementTypeAndValues(path, objectId, flowType, null)
    }

    @JvmStatic
    fun sendViewWidthObjectIdAgreementTypeAndValues(
        name: String,
        objId: Long?,
        agreementType: AgreementType?,
        values: Map<String, Any?>?
    ) {
        // The type's name in lower case, so a name CHECKOUT becomes checkout; a null type leaves
        // flow_type out.
        val attributes = mutableMapOf<String, Any?>(FLOW_TYPE to agreementType?.name?.lowercase())
        values?.let { attributes.putAll(it) }
        sendView(name, objId, attributes)
    }

    @JvmStatic
    fun sendPaymentView(view: String, paymentType: String?, paymentId: Long?, cdwLevel: String?) {
        // The payment id travels as the object_id.
        sendView(view, paymentId, paymentValues(paymentType, cdwLevel))
    }

    @JvmStatic
    fun sendPaymentView(
        view: String,
        paymentType: String?,
        paymentId: Long?,
        cdwLevel: String?,
        threeDSecure: Boolean,
        paymentMethod: String?
    ) {
        // paymentValues makes a fresh map, so the extra keys go into this call's map only;
        // threeDSecure always reaches send as true or false.
        val values = paymentValues(paymentType, cdwLevel)
        values[THREE_D_SECURE] = threeDSecure
        values[PAYMENT_METHOD] = paymentMethod
        sendView(view, paymentId, values)
    }

    @JvmStatic
    fun sendPaymentView(
        view: String,
        paymentType: String?,
        paymentId: Long?,
        cdwLevel: String?,
        threeDSecure: Boolean,
        errorMessage: String?,
        paymentMethod: String?,
        errorCode: String?
    ) {
        val values = paymentValues(paymentType, cdwLevel)
        values[THREE_D_SECURE] = threeDSecure
        values[ERROR_MESSAGE] = errorMessage
        values[PAYMENT_METHOD] = paymentMethod
        values[ERROR_CODE] = errorCode
        sendView(view, paymentId, values)
    }

    @JvmStatic
    fun sendAgreementCheckinSend(rentalId: Long, success: Boolean) {
        // The rental id travels as object_id and success as true or false.
        sendView("/agreement/checkin/send", rentalId, mapOf(SUCCESS to success))
    }

    @JvmStatic
    fun sendAgreementCheckoutSend(rentalId: Long, success: Boolean) {
        sendView("/agreement/checkout/send", rentalId, mapOf(SUCCESS to success))
    }

    @JvmStatic
    fun sendViewWithNotificationsValues(
        view: String,
        campaignId: String?,
        notificationName: String?,
        isSilent: Boolean
    ) {
        // Passes a null push token, which send drops, so this form sends no token key.
        sendViewWithNotificationsValues(view, campaignId, notificationName, null, isSilent)
    }

    @JvmStatic
    fun sendViewWithNotificationsValues(
        view: String,
        campaignId: String?,
        notificationName: String?,
        pushToken: String?,
        isSilent: Boolean
    ) {
        sendViewWithValues(
            view,
            mapOf(
                CAMPAIGN_ID to campaignId,
                NOTIFICATION_NAME to notificationName,
                PUSH_NOTIFICATION_TOKEN to pushToken,
                SILENT to isSilent
            )
        )
    }

    /**
     * Adds the order id and the booking kind to the caller's values.
     */
    @JvmStatic
    fun valuesAddOrderIdIsInstantBookingIsOpen(
        values: MutableMap<String, Any?>,
        orderId: Long?,
        isOpen: Boolean?,
        isInstantBooking: Boolean?
    ) {
        // Entries already under these keys are replaced, even by null; the nulls stay in the map
        // and are only dropped if it goes through send.
        values[ORDER_ID] = orderId
        values[IS_OPEN] = isOpen
        values[IS_INSTANT_BOOKING] = isInstantBooking
    }

    /**
     * A new mutable map on each call, which the payment overloads extend.
     */
    private fun paymentValues(paymentType: String?, cdwLevel: String?) =
        mutableMapOf<String, Any?>(PAYMENT_TYPE to paymentType, CDW_LEVEL to cdwLevel)

    private fun send(view: String, values: Map<String, Any?>) {
        val attributes = mutableMapOf<String, String>()
        // Values become text by toString, so 42L gives 42 and true gives true; nulls are dropped
        // here, not earlier.
        values.forEach { (key, value) -> if (value != null) attributes[key] = value.toString() }
        // Added after the caller's values, so it replaces a caller's anonymous_id; a null id
        // leaves the key out.
        sAnonymousId?.let { attributes[ANONYMOUS_ID] = it }
        // The log line comes before the captur check, so a view is logged whether or not captur is
        // set.
        Timber.d("Analytics view $view $attributes")
        captur?.sendView(view, attributes)
    }

    /**
     * The attribute keys exactly as the views carry them.
     */
    private const val OBJECT_ID = "object_id"
    private const val ORDER_ID = "order_id"
    private const val CAR_ID = "car_id"
    private const val FLOW_TYPE = "flow_type"
    private const val PAYMENT_TYPE = "payment_type"
    private const val CDW_LEVEL = "cdw_level"
    private const val THREE_D_SECURE = "three_d_secure"
    private const val PAYMENT_METHOD = "payment_method"
    private const val ERROR_MESSAGE = "error_message"
    private const val ERROR_CODE = "error_code"
    private const val SUCCESS = "success"
    private const val CAMPAIGN_ID = "campaign_id"
    private const val NOTIFICATION_NAME = "notification_name"
    private const val PUSH_NOTIFICATION_TOKEN = "push_notification_token"
    private const val SILENT = "silent"
    private const val IS_OPEN = "is_open"
    private const val IS_INSTANT_BOOKING = "is_instant_booking"
    private const val ANONYMOUS_ID = "anonymous_id"
}
