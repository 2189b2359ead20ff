package com.syvafen.android.presentation.payment

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.Billing
import com.google.android.material.textfield.TextInputLayout
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Promo code, on the payment page of an instant booking: the driver types a code in the page's
 * promo code dialog and the server prices the booking with it. A code it refuses shows its message
 * under the field and keeps the dialog; an accepted one closes it and the page shows the code's
 * discount; the rental it books shows the price paid. A driver with a rental credit sees it taken
 * off, and a company card the trip's reason; dropping the credit keeps the code, and removing the
 * code takes its note away.
 */
@RunWith(RobolectricTestRunner::class)
class PromoCodeTest {

    @After
    fun declineCardsAgain() = Billing.reset()

    // a tall screen, so that the rental's page shows whole
    @Config(qualifiers = "h2000dp")
    @Test
    fun aRefusedCodeShowsTheServerMessageAnAcceptedOneShowsTheDiscount() {
        val payment = PayForBookingJobTest.paymentPage()

        val alert = codeDialog(payment)
        val fieldLayout = alert.findViewById<TextInputLayout>(R.id.coupon_code_layout)!!
        send(alert, "NOPE")
        AppStart.waitFor { fieldLayout.error != null }
        assertEquals("This promo code is not valid.", fieldLayout.error.toString())
        assertTrue(alert.isShowing)

        send(alert, "WELCOME10")
        AppStart.waitFor { !alert.isShowing }
        AppStart.settle()
        val texts = AppStart.texts(payment)
        assertTrue(texts.toString(), texts.contains("Promo code WELCOME10") && texts.contains("10% off the rental"))
        assertTrue(texts.toString(), texts.any { it.startsWith("-") })

        // booked with the code and the premium cover, the rental's page shows the price paid
        PayForBookingJobTest.cover(payment, "Premium cover").performClick()
        AppStart.settle()
        val paid = AppStart.texts(payment).first { it.startsWith("Pay and book ") }.removePrefix("Pay and book ")
        Billing.acceptCards(true)
        PayForBookingJobTest.pay(payment)
        PayForBookingJobTest.authenticate(payment)
        AppStart.follow() // the rental instructions
        val rentalId = AppStart.backend.state().all("rentals").last()["id"]
        val rental = AppStart.start("https://www.carshare.example/dashboard/rentals/$rentalId")
        AppStart.waitFor { "Total price" in AppStart.texts(rental) }
        assertTrue(AppStart.texts(rental).toString(), paid in AppStart.texts(rental))
    }

    @Test
    fun droppingTheCreditKeepsTheCode() {
        val payment = PayForBookingJobTest.paymentPage("ines@example.test")
        assertTrue(AppStart.laidOutTexts(payment).toString(), AppStart.laidOutTexts(payment).containsAll(listOf("Your credit", "-€20", "Reason for the trip")))
        val alert = codeDialog(payment)
        send(alert, "WELCOME10")
        AppStart.waitFor { !alert.isShowing }
        AppStart.settle()

        payment.findViewById<View>(R.id.payment_credit).performClick()
        AppStart.settle()
        Taps.tap("Don't use my credit")
        val asked = AppStart.backend.received().last { it.path.endsWith("/booking/new") }.query
        assertTrue(asked, "coupon_code=WELCOME10" in asked && "use_credit=false" in asked)
        val texts = AppStart.texts(payment)
        assertTrue(texts.toString(), "Promo code WELCOME10" in texts && "-€20" !in texts)

        // removing the code takes its note away too
        payment.findViewById<View>(R.id.payment_coupon).performClick()
        AppStart.settle()
        Taps.tap("Remove the promo code")
        assertTrue(AppStart.texts(payment).toString(), AppStart.texts(payment).none { it == "Promo code WELCOME10" || it == "10% off the rental" })
    }

    /** The page's promo code dialog, opened from its button. */
    private fun codeDialog(payment: Activity): AlertDialog {
        payment.findViewById<View>(R.id.payment_coupon_code_button).performClick()
        AppStart.settle(1000)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Types [code] in the dialog and sends it. */
    private fun send(alert: AlertDialog, code: String) {
        alert.findViewById<EditText>(R.id.coupon_code)!!.setText(code)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }
}
