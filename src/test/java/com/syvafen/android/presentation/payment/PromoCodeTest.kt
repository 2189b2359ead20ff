package com.syvafen.android.presentation.payment

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.syvafen.android.AppStart
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * J4 promo code, on the payment page of an instant booking: the driver types a code in the page's
 * promo code dialog and the server prices the booking with it. A code it refuses shows its message
 * under the field and keeps the dialog; an accepted one closes it and the page shows the code's
 * discount.
 */
@RunWith(RobolectricTestRunner::class)
class PromoCodeTest {

    @Test
    fun aRefusedCodeShowsTheServerMessageAnAcceptedOneShowsTheDiscount() {
        val payment = PayForBookingJobTest.paymentPage()

        payment.findViewById<View>(R.id.payment_coupon_code_button).performClick()
        AppStart.settle(1000)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        val field = alert.findViewById<EditText>(R.id.coupon_code)!!
        val fieldLayout = alert.findViewById<TextInputLayout>(R.id.coupon_code_layout)!!

        field.setText("NOPE")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.waitFor { fieldLayout.error != null }
        assertEquals("This promo code is not valid.", fieldLayout.error.toString())
        assertTrue(alert.isShowing)

        field.setText("WELCOME10")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.waitFor { !alert.isShowing }
        AppStart.settle()
        val texts = AppStart.texts(payment)
        assertTrue(texts.toString(), texts.contains("WELCOME10"))
        assertTrue(texts.toString(), texts.any { it.startsWith("-") })
    }
}
