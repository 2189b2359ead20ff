package com.syvafen.android.presentation.payment

import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.pay
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.paymentPage
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * J4 from the start: PayPal chosen in the payment methods shows on the payment page; paying with it without a PayPal
 * agreement (PayPal's own page can't be had here) is refused, and the refusal shows.
 */
@RunWith(RobolectricTestRunner::class)
class PayPalPaymentJobTest {

    @Test
    fun payPalChosenFromThePaymentMethodsIsRefusedWithoutItsAgreement() {
        val payment = paymentPage()
        Taps.tap("12/29")
        val methods = AppStart.follow()
        Taps.tap("PayPal")
        shadowOf(payment).receiveResult(methods.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
        AppStart.settle()
        assertTrue(Taps.texts().toString(), "PayPal" in Taps.texts())

        pay(payment)

        val refusal = AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(refusal.toString(), refusal.any { it.contains("PayPal did not authorise the payment.") })
        assertFalse(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("/booking") && "paypal_billing_agreement_id" in it.body })
    }
}
