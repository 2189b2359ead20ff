package com.syvafen.android.presentation.payment

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import backend.Billing
import com.google.android.material.slider.Slider
import com.google.gson.JsonObject
import com.syvafen.android.AppStart
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.repository.CarRepository
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.payment.view.DepositChoiceCard
import com.syvafen.android.presentation.search.SearchCarsJobTest
import com.syvafen.android.service.payment.PaymentRequestService
import com.syvafen.android.view.TitleValueTextView
import com.zalnorex.voiturelib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * From the start: the driver's instant booking opens its payment page (the URL the booking
 * redirects to, through the router); with a cover chosen, the saved card and the terms accepted, "Pay and book" asks the
 * card processor for the card holder's authentication. The billing stand-in declines it: the refusal
 * shows and nothing is booked. Once the processor accepts cards (set here, from the test), paying
 * again books the car and the rental instructions show. A request its owner accepted is listed in the Rentals tab and paid the same way
 * from its page ("Confirm and pay"), and booked. The instant booking of a car that offers distance plans opens
 * its distance plan step first; the plan chosen is priced on the payment page. (The payment methods' sub-flows are
 * NewCardPaymentJobTest and PayPalPaymentJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class PayForBookingJobTest {

    @After
    fun declineCardsAgain() = Billing.reset()

    @Test
    fun aDeclinedCardBooksNothingAndAnAcceptedOneShowsTheRentalInstructions() {
        val payment = paymentPage()
        assertTrue(AppStart.texts(payment).toString(), AppStart.texts(payment).contains("Pay and book €78"))
        // the chosen cover is drawn otherwise than the other; the price rows' labels start at the start;
        // the terms end where their info button starts
        val (basic, premium) = listOf("Basic cover", "Premium cover").map { cover(payment, it) }
        premium.performClick()
        AppStart.settle(500)
        assertNotEquals(basic.background.current.constantState, premium.background.current.constantState)
        // the price rows: the rental's own price and the chosen cover's, which the pay button's total adds up
        val rows = listOf(R.id.payment_rental, R.id.payment_cdw_price).map { payment.findViewById<TitleValueTextView>(it).run { "$title $value" } }
        assertEquals(listOf("Rental €78", "Protection: Premium cover €18"), rows)
        assertTrue(AppStart.texts(payment).toString(), AppStart.texts(payment).contains("Pay and book €96"))
        val row = payment.findViewById<View>(R.id.payment_cdw_price)
        assertEquals(row.paddingStart, row.findViewById<View>(android.R.id.text1).left)
        val terms = payment.findViewById<View>(R.id.payment_terms)
        assertEquals(terms.findViewById<View>(R.id.checkbox_info_button).left, terms.findViewById<View>(R.id.checkbox_info).right)
        declinedThenBooked(payment)
    }

    @Test
    fun aRequestItsOwnerAcceptedIsPaidFromTheRequestAndBooked() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        // Dana's request for the Peugeot 308 SW, three weeks ahead for two days, accepted by its owner
        val from = OffsetDateTime.now().plusDays(21).withHour(10).truncatedTo(ChronoUnit.HOURS)
        val match = AppStart.backend.state().insert("matches", JsonObject().apply {
            addProperty("driver_id", 1)
            addProperty("car_id", 102)
            addProperty("starts_at", from.toString())
            addProperty("ends_at", from.plusDays(2).toString())
            addProperty("display_price", "€104")
            addProperty("display_distance", "400 km included")
            addProperty("state", "accepted")
        })
        // the Rentals tab lists it among the upcoming, and its row opens its page
        val main = AppStart.start()
        shadowOf(AppStart.app).clearNextStartedActivities()
        main.findViewById<View>(R.id.navigation_rentals).performClick()
        AppStart.waitFor { "Peugeot 308 SW" in AppStart.texts(main) }
        var row = AppStart.viewWithText(main, "Peugeot 308 SW")
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        val request = AppStart.follow()
        assertTrue(AppStart.backend.received().any { it.path.endsWith("dashboard/matches/${match["id"]}/show_driver") })
        val end = System.currentTimeMillis() + 30_000 // the page loads in turn, on a busy machine too
        while ("Confirm and pay" !in AppStart.texts(request) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppStart.settle(100)
        }
        AppStart.viewWithText(request, "Confirm and pay").performClick()

        val payment = AppStart.follow()
        assertTrue(AppStart.texts(payment).toString(), AppStart.texts(payment).containsAll(listOf("Peugeot 308 SW", "Pay and book €104")))
        declinedThenBooked(payment)
        assertTrue(AppStart.backend.state().all("rentals").any { it["driver_id"]?.asLong == 1L && it["car_id"]?.asLong == 102L })
    }

    // a tall screen, so that the search's results and the car page show whole without scrolling
    @Config(qualifiers = "h2000dp")
    @Test
    fun aCarWithDistancePlansAsksForThePlanBeforeThePaymentPage() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val car = SearchCarsJobTest.carPage("Citroën C3", LocalDate.now().plusDays(40))
        AppStart.viewWithText(car, "Book").performClick()
        val plan = AppStart.follow()
        assertTrue(AppStart.texts(plan).toString(), AppStart.texts(plan).containsAll(listOf("400 km included", "400 km")))

        plan.findViewById<Slider>(R.id.slider).value = 2f // +250 km
        assertTrue(AppStart.texts(plan).toString(), "250 + 400 km" in AppStart.texts(plan))
        (plan as PaymentActivity).nextButton.performClick()
        AppStart.settle()

        assertTrue(AppStart.backend.received().any { it.method == "PATCH" && it.path.endsWith("/booking/options") && "250" in it.body })
        // 400 km and 250 more; two days at €35 and 250 km at €0.20
        assertTrue(AppStart.texts(plan).toString(), AppStart.texts(plan).containsAll(listOf("650 km", "€120")))
    }

    companion object {
        /** Pays on [payment] with the saved card: declined, the refusal shows; accepted, the car is booked. */
        private fun declinedThenBooked(payment: Activity) {
            pay(payment)
            authenticate(payment)
            val refusal = AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
            assertTrue(refusal.toString(), refusal.any { it.contains("Your card was declined.") })
            assertFalse(payment.isFinishing)

            ShadowDialog.getLatestDialog().dismiss()
            Billing.acceptCards(true)
            pay(payment)
            authenticate(payment)
            assertTrue(AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("/booking") } >= 4)
            val instructions = AppStart.follow()
            assertTrue(AppStart.texts(instructions).toString(), AppStart.texts(instructions).contains("Your rental is booked"))
        }

        /** The cover choice card titled [title]. */
        fun cover(payment: Activity, title: String) = generateSequence(AppStart.viewWithText(payment, title)) { it.parent as? View }
            .first { it is DepositChoiceCard } as DepositChoiceCard

        /** Runs the payment request the page started, as Android runs a started IntentService. */
        fun runPaymentRequest() {
            val intent = generateSequence { shadowOf(AppStart.app).nextStartedService }
                .firstOrNull { it.component?.className == PaymentRequestService::class.java.name }
                ?: error("No payment request was started")
            Robolectric.buildIntentService(PaymentRequestService::class.java, intent).create().startCommand(0, 1)
            AppStart.settle()
        }

        /** Chooses the premium cover and accepts the terms where not done yet, then taps "Pay and book". */
        fun pay(payment: Activity) {
            val cover = cover(payment, "Premium cover")
            if (!cover.isChecked) cover.performClick()
            val terms = payment.findViewById<View>(R.id.payment_terms).findViewById<CheckBox>(R.id.checkbox_info)
            if (!terms.isChecked) terms.performClick()
            val next = payment.findViewById<View>(R.id.payment_next)
            assertTrue("Pay is not enabled: ${AppStart.texts(payment)}", next.isEnabled)
            next.performClick()
            AppStart.settle()
            runPaymentRequest()
        }

        /** The card holder's authentication the page opened, its answer handed back to the page. */
        fun authenticate(payment: Activity) {
            val authentication = AppStart.follow()
            shadowOf(payment).receiveResult(authentication.intent, shadowOf(authentication).resultCode, shadowOf(authentication).resultIntent)
            AppStart.settle()
            runPaymentRequest()
        }

        private const val DAY = 24 * 60 * 60 * 1000L

        /** The driver's instant booking of car 101 for two days next week: the URL of its payment page. */
        private fun instantBooking(email: String): String {
            AppStart.returningUser()
            AppStart.logIn(email, "driver-password")
            val dates = OrderRequest().apply {
                startDate = Date(System.currentTimeMillis() + 7 * DAY)
                endDate = Date(System.currentTimeMillis() + 9 * DAY)
            }
            return CarRepository(AppStart.app).rebookInstantBook(101L, true, false, false, dates).toBlocking().first().redirectTo!!
        }

        /** The booking's page at [url], opened as the router does. */
        private fun open(url: String): Activity = AppStart.start(RouterActivity.create(AppStart.app, url, Bundle()))

        /** The payment page of the driver's (Dana's unless [email] names another) instant booking. */
        fun paymentPage(email: String = "dana@example.test"): Activity = open(instantBooking(email))
    }
}
