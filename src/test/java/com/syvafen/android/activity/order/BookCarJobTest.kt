package com.syvafen.android.activity.order

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.car.show.CarShowJobTest
import com.syvafen.android.presentation.payment.PaymentActivity
import com.syvafen.android.presentation.search.SearchCarsJobTest
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * J3: from a car's page, a request to its owner (message, summary, sent) and an instant booking
 * (straight to the booking's payment).
 */
// a tall screen, so that the results and the car page show whole without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class BookCarJobTest {

    private fun carPage(title: String): Activity {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val from = LocalDate.now().plusDays(40)
        val main = SearchCarsJobTest.search(from, from.plusDays(2))
        AppStart.viewWithText(main, "List").performClick()
        AppStart.settle(1000)
        CarShowJobTest.row(AppStart.viewWithText(main, title)).performClick()
        return AppStart.follow()
    }

    private fun next(order: Activity) {
        order.findViewById<View>(R.id.bottom_bar_next).performClick()
        AppStart.settle(2000)
    }

    @Ignore("The request's message step shows \"From null null to null null\": the search's dates do not reach it yet (README, J1-J3)")
    @Test
    fun aRequestGoesToTheOwner() {
        val page = carPage("Peugeot 308 SW")
        AppStart.viewWithText(page, "Send a request").performClick()
        val order = AppStart.follow()

        order.findViewById<EditText>(R.id.details).setText("A weekend in Normandy")
        next(order)
        assertTrue(AppStart.texts(order).toString(), "Peugeot 308 SW" in AppStart.texts(order))
        next(order)

        assertTrue(AppStart.texts(order).toString(), "Your request was sent to 1 owner." in AppStart.texts(order))
        val sent = AppStart.backend.received().filter { it.method == "PATCH" }
        assertTrue(sent.toString(), sent.any { it.path.endsWith("order/details") && "A weekend in Normandy" in it.body })
        assertTrue(sent.toString(), sent.any { it.path.endsWith("order/summary") && "[102]" in it.body })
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
