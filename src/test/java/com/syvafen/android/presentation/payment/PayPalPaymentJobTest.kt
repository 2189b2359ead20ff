package com.syvafen.android.presentation.payment

import android.content.Intent
import android.net.Uri
import backend.PayPal
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.pay
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.paymentPage
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.runPaymentRequest
import com.syvafen.android.presentation.payment.paypal.PaypalActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * From the start: PayPal chosen in the payment methods shows on the payment page; paying with it without a billing
 * agreement leads, through the server's alert, to PayPal's page in the browser, which returns to the app's PayPal
 * screen through its link. PayPal declines: its error shows and nothing is booked. Once PayPal accepts (set here, from
 * the test), it returns with an agreement, and the booking goes through with it and its trip reason.
 */
@RunWith(RobolectricTestRunner::class)
class PayPalPaymentJobTest {

    @After
    fun declineAgain() = PayPal.reset()

    @Test
    fun payPalChosenFromThePaymentMethodsIsDeclinedThenBooksWithItsAgreement() {
        AppStart.browserInstalled()
        val payment = paymentPage()
        Taps.tap("12/29")
        val methods = AppStart.follow()
        Taps.tap("PayPal")
        shadowOf(payment).receiveResult(methods.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
        AppStart.settle()
        assertTrue(Taps.texts().toString(), "PayPal" in Taps.texts())

        pay(payment)
        throughPayPal()
        val refusal = AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(refusal.toString(), refusal.any { it.contains("PayPal did not authorise the payment.") })
        assertFalse(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("/booking") && "paypal_billing_agreement_id" in it.body })
        Taps.tap("OK")

        PayPal.accept(true)
        pay(payment)
        throughPayPal()
        runPaymentRequest()
        // The booking sent with the agreement keeps the trip reason of the payment page.
        val booked = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("/booking") }.body
        assertTrue(booked, "paypal_billing_agreement_id" in booked && "\"trip_reason\":\"personal\"" in booked)
        val instructions = AppStart.follow()
        assertTrue(AppStart.texts(instructions).toString(), AppStart.texts(instructions).contains("Your rental is booked"))
    }

    /**
     * The alert's way to PayPal: the app's PayPal screen hands PayPal's page to the browser (with a one-time token);
     * the page sends the browser back to a link of the app, which Android gives the PayPal screen (singleTask).
     */
    private fun throughPayPal() {
        shadowOf(AppStart.app).clearNextStartedActivities()
        Taps.tap("Continue to PayPal")
        val screen = Robolectric.buildActivity(PaypalActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        Robolectric.buildActivity(OneTimeTokenActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        val page = URL(shadowOf(AppStart.app).nextStartedActivity.dataString).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(PaypalActivity::class.java.name, AppStart.app.packageManager.resolveActivity(back, 0)?.activityInfo?.name)
        screen.newIntent(back)
        AppStart.settle()
    }
}
