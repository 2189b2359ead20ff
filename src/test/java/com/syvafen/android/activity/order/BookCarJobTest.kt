package com.syvafen.android.activity.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.match.MatchShowActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.car.show.CarShowActivity
import com.syvafen.android.presentation.payment.PaymentActivity
import com.syvafen.android.presentation.search.SearchCarsJobTest
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * From a car's page, a request to its owner (message for the search's dates, summary, sent, then "see my request":
 * the rentals tab, which lists it and opens its page; its owner's page shows their cut of its price and the driver's message, its conversation's first), an instant
 * booking (straight to the booking's payment), and a rebooking (a past rental's page opens its car's page again).
 */
// a tall screen, so that the results and the car page show whole without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class BookCarJobTest {

    private fun carPage(title: String): Activity {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        return SearchCarsJobTest.carPage(title, LocalDate.now().plusDays(40))
    }

    private fun next(order: Activity) {
        order.findViewById<View>(R.id.bottom_bar_next).performClick()
        AppStart.settle(2000)
    }

    @Test
    fun aRequestGoesToTheOwner() {
        val page = carPage("Peugeot 308 SW")
        // the page's button is on screen as soon as the page opens, at its bottom
        val send = AppStart.viewWithText(page, "Send a request")
        val at = IntArray(2).also { send.getLocationOnScreen(it) }
        assertTrue("${at[1]} + ${send.height}", send.height > 0 && at[1] + send.height <= page.window.decorView.height)
        send.performClick()
        val order = AppStart.follow()

        val from = LocalDate.now().plusDays(40)
        val day = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)
        assertTrue(AppStart.texts(order).toString(), "From ${day.format(from)} 10:00 to ${day.format(from.plusDays(2))} 10:00" in AppStart.texts(order))
        // The message is required: without one the step shows the field's error and sends nothing.
        next(order)
        assertTrue(order.findViewById<EditText>(R.id.details).error != null)
        assertTrue(AppStart.backend.received().none { it.path.endsWith("order/details") })
        order.findViewById<EditText>(R.id.details).setText("A weekend in Normandy")
        next(order)
        assertTrue(AppStart.texts(order).toString(), "Peugeot 308 SW" in AppStart.texts(order))
        next(order)

        assertTrue(AppStart.texts(order).toString(), "Your request was sent to 1 owner." in AppStart.texts(order))
        val sent = AppStart.backend.received().filter { it.method == "PATCH" }
        assertTrue(sent.toString(), sent.any { it.path.endsWith("order/details") && "A weekend in Normandy" in it.body })
        assertTrue(sent.toString(), sent.any { it.path.endsWith("order/summary") && "[102]" in it.body })
        // the owner's to answer
        assertTrue(AppStart.backend.state().all("matches").any { it["car_id"].asLong == 102L && it["driver_id"].asLong == 1L && it["state"].asString == "pending" })

        // "See my request": the rentals tab of the main screen, which lists it (and Dana's earlier one) as upcoming
        next(order)
        val main = AppStart.follow()
        assertTrue(main.javaClass.name, main is MainActivity)
        assertEquals(R.id.navigation_rentals, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        AppStart.waitFor { "Peugeot 308 SW" in AppStart.texts(main) }
        assertTrue(AppStart.texts(main).toString(), "Upcoming (2)" in AppStart.texts(main))

        // its row opens the request's page
        shadowOf(AppStart.app).clearNextStartedActivities()
        var row = AppStart.viewWithText(main, "Peugeot 308 SW")
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        assertTrue(AppStart.follow() is MatchShowActivity)
        val id = AppStart.backend.state().all("matches").last()["id"].asLong
        assertTrue(AppStart.backend.received().any { it.path.endsWith("dashboard/matches/$id/show_driver") })

        // its owner's page shows what they earn of its price (two days at €52)
        AppStart.logIn("olivier@example.test", "owner-password")
        val owners = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/dashboard/matches/$id/show_owner", Bundle()))
        AppStart.waitFor { owners.findViewById<TextView>(R.id.rental_owner_cut)?.text == "You earn €72.80" }
        // and the driver's message, the request's first, there and in its conversation
        AppStart.waitFor { "A weekend in Normandy" in AppStart.texts(owners) }
        AppStart.viewWithText(owners, owners.getString(R.string.dashboard_match_show_messages_answer_see_more)).performClick()
        val conversation = AppStart.follow()
        AppStart.waitFor { "A weekend in Normandy" in AppStart.texts(conversation) }
    }

    @Test
    fun aPastRentalsCarIsBookedAgainFromItsPage() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val rental = AppStart.start("https://www.carshare.example/dashboard/rentals/1003")
        AppStart.waitFor { "Messages" in AppStart.texts(rental) }
        shadowOf(AppStart.app).clearNextStartedActivities()

        Taps.tap("Book again")
        val car = AppStart.follow()

        assertTrue(car.javaClass.name, car is CarShowActivity)
        AppStart.waitFor { "Send a request" in AppStart.texts(car) }
        assertTrue(AppStart.texts(car).toString(), "Dacia Sandero" in AppStart.texts(car))
        assertTrue(AppStart.backend.received().any { it.path.endsWith("rentals/1003/car") && "rebook_car=true" in it.query.orEmpty() })
    }

    @Test
    fun anInstantBookingOpensItsPayment() {
        val page = carPage("Renault Clio")
        AppStart.viewWithText(page, "Book").performClick()

        val payment = AppStart.follow()

        assertTrue(payment.javaClass.name, payment is PaymentActivity)
        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("cars/101/instant_booking") })
    }
}
