package com.syvafen.android.domain.payment

import android.net.Uri
import androidx.activity.ComponentActivity
import com.syvafen.android.AppStart
import com.syvafen.android.data.model.OrderResponse
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.payment.CdwItem
import com.syvafen.android.data.repository.CarRepository
import com.syvafen.android.exception.ServerException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rx.subscriptions.CompositeSubscription
import java.lang.reflect.Proxy
import java.util.Date

/**
 * The booking's payment page (PaymentPresenter) on an instant booking of the stand-in: the hint
 * under the pay button names the first missing step (cover, then payment method, then terms), and a
 * refused payment shows the alert its error code calls for (holder name, PayPal, or the server's
 * message, as for a declined card).
 */
@RunWith(RobolectricTestRunner::class)
class PaymentPresenterTest {

    /** What the presenter asked of its screen, in order: the method's name and its arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "recorder"
                else -> {
                    calls += method.name to args.orEmpty().toList()
                    null
                }
            }
        } as T

    /** The payment page of a two-day instant booking of the Renault Clio next week, loaded. */
    private fun loadedPaymentPage(): PaymentPresenter {
        AppStart.logIn("dana@example.test", "driver-password")
        val dates = OrderRequest().apply {
            startDate = Date(System.currentTimeMillis() + 7 * DAY)
            endDate = Date(System.currentTimeMillis() + 9 * DAY)
        }
        val booking: OrderResponse = CarRepository(AppStart.app).rebookInstantBook(101L, true, false, false, dates)
            .toBlocking().first()
        val pickId = Uri.parse(booking.redirectTo).pathSegments[1].toLong()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val presenter = PaymentPresenter(
            activity = activity,
            paymentId = pickId,
            paymentType = "picks",
            isPaymentSourceForPricingFlow = false,
            subscriptions = CompositeSubscription(),
            stripeControllerCallback = recorder(),
            paymentPresenterCallback = recorder(),
            bundle = null
        )
        presenter.init()
        AppStart.waitFor { calls.any { it.first == "bindPaymentInfo" } }
        return presenter
    }

    private fun lastHint(): List<Any?> = calls.last { it.first == "setVisibleTermsIfAllRequirementsAndScrollDown" }.second

    @Test
    fun theHintNamesTheFirstMissingStepUntilTheTermsAreAccepted() {
        val presenter = loadedPaymentPage()
        assertEquals(listOf(false, false, "Choose your insurance to continue."), lastHint())

        @Suppress("UNCHECKED_CAST")
        val covers = calls.last { it.first == "bindDeposits" }.second[0] as List<CdwItem>
        presenter.selectedCdw = covers.first()
        // The driver's default card is the chosen method: only the terms are missing.
        assertEquals(listOf(true, false, "Accept the terms to continue."), lastHint())

        presenter.setTermsIsChecked(true)
        assertEquals(true, lastHint()[0])
        assertNull(lastHint()[2])
    }

    @Test
    fun aRefusedPaymentShowsTheAlertItsCodeCallsFor() {
        val presenter = loadedPaymentPage()

        presenter.processPaymentError(ServerException(code = "cb_holder_name_invalid"))
        assertEquals("showHolderNameInvalidErrorAlert", calls.last().first)

        presenter.processPaymentError(ServerException(code = "paypal"))
        assertEquals("showPaypalErrorAlert", calls.last().first)

        val declined = ServerException(code = "card_declined", localizedDescription = "Your card was declined.")
        presenter.processPaymentError(declined)
        assertEquals("showErrorAlert" to declined, calls.last().first to calls.last().second[0])
    }

    private companion object {
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
