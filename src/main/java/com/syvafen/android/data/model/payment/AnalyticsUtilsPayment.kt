/*
 * Builds and sends a payment screen analytics event. The two shorter sendPaymentView overloads
 * only fill in default values and forward, so every call ends in the longest overload, which
 * copies each argument onto a new PaymentAnalyticsEvent and then calls send().
 */
package com.syvafen.android.data.model.payment

import com.syvafen.android.domain.payment.PaymentMethodType

class AnalyticsUtilsPayment {
    companion object {
        /**
         * Shortest form: forwards with hasAuthenticationId set to false and no payment method. Its
         * nine arguments match the middle overload, which leaves cardFunding at null.
         */
        fun sendPaymentView(screenName: String, type: String?, objectId: Long?, cdwLevel: String?, orderId: Long?,
                                               isOpen: Boolean?, isInstantBookable: Boolean?) {
            sendPaymentView(screenName, type, objectId, cdwLevel, false, null, orderId, isOpen, isInstantBookable)
        }

        /**
         * Middle form: forwards with isStoredPaymentCreditCard and error both null, for callers
         * that know the payment method but have no error to report.
         */
        fun sendPaymentView(screenName: String, type: String?, objectId: Long?, cdwLevel: String?, hasAuthenticationId: Boolean?,
                                               paymentMethod: PaymentMethodType?, orderId: Long?,
                                               isOpen: Boolean?, isInstantBookable: Boolean?,
                                               cardFunding: String? = null) {
            sendPaymentView(screenName, type, objectId, cdwLevel, hasAuthenticationId, null,
                paymentMethod, null, orderId, isOpen, isInstantBookable, cardFunding)
        }

        fun sendPaymentView(screenName: String, type: String?, objectId: Long?, cdwLevel: String?, hasAuthenticationId: Boolean?,
                                               isStoredPaymentCreditCard: Boolean?, paymentMethod: PaymentMethodType?,
                                               error: String?, orderId: Long?, isOpen: Boolean?,
                                               isInstantBookable: Boolean?, cardFunding: String? = null) {
            // A fresh event is built on each call, so no values carry over between calls, and
            // send() runs only after every field has been assigned.
            val analyticsEventBooking = PaymentAnalyticsEvent()
            analyticsEventBooking.screenName = screenName
            analyticsEventBooking.type = type
            analyticsEventBooking.objectId = objectId
            analyticsEventBooking.cdwLevel = cdwLevel
            analyticsEventBooking.hasAuthenticationId = hasAuthenticationId
            analyticsEventBooking.isStoredPaymentCreditCard = isStoredPaymentCreditCard
            analyticsEventBooking.paymentMethod = paymentMethod
            analyticsEventBooking.error = error
            analyticsEventBooking.orderId = orderId
            analyticsEventBooking.isOpen = isOpen
            analyticsEventBooking.isInstantBookable = isInstantBookable
            analyticsEventBooking.cardFunding = cardFunding
            analyticsEventBooking.send()
        }
    }
}
