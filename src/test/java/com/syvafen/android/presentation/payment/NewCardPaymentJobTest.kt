package com.syvafen.android.presentation.payment

import android.view.ViewGroup
import androidx.core.view.children
import com.stripe.android.view.CardInputWidget
import backend.Billing
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.authenticate
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.pay
import com.syvafen.android.presentation.payment.PayForBookingJobTest.Companion.paymentPage
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the start: the payment page's payment method opens the driver's payment methods, where
 * "Add a card" opens the card form; the card entered there comes back to the page, which then pays with it.
 */
@RunWith(RobolectricTestRunner::class)
class NewCardPaymentJobTest {

    @After
    fun declineCardsAgain() = Billing.reset()

    @Test
    fun aCardAddedFromThePaymentMethodsIsTheOneTheBookingIsPaidWith() {
        val payment = paymentPage()
        // The page's payment method (the saved card) opens the driver's payment methods: PayPal, the card, a new card.
        Taps.tap("12/29")
        val methods = AppStart.follow()
        assertTrue(methods.javaClass.name, methods is PaymentMethodsActivity)
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("PayPal", "Add a card")))

        // The processor accepts cards (set here, from the test): the page makes a payment method of the new card.
        Billing.acceptCards(true)
        Taps.tap("Add a card")
        val form = AppStart.follow()
        Taps.type("Dana Martin")
        val card = generateSequence(listOf(form.window.decorView)) { views -> views.flatMap { (it as? ViewGroup)?.children.orEmpty() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<CardInputWidget>().first()
        card.setCardNumber("5555555555554444")
        card.setExpiryDate(12, 2030)
        card.setCvcCode("123")
        AppStart.settle(1000)
        Taps.tap("Continue")
        shadowOf(methods).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        AppStart.settle()
        shadowOf(payment).receiveResult(methods.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
        AppStart.settle()
        assertTrue(Taps.texts().toString(), Taps.texts().any { it.startsWith("••44") })

        pay(payment)
        authenticate(payment)
        val instructions = AppStart.follow()
        assertTrue(AppStart.texts(instructions).toString(), AppStart.texts(instructions).contains("Your rental is booked"))
    }
}
