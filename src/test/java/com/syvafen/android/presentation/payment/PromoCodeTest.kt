package com.syvafen.android.presentation.payment

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.OrderResponse
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.CarRepository
import com.syvafen.android.manager.SessionManager
import com.zalnorex.voiturelib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/**
 * J4 promo code: on the payment screen of an instant booking the driver types a promo code; the
 * server prices the booking with it. A code it refuses shows its message under the field and keeps
 * the dialog; an accepted one gives the payment screen the code and the new prices with the discount.
 */
// DRApplication does not build yet: the plain Application hosts the screen.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PromoCodeTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = BackendServer()

    /** The payment screen, as far as the dialog reports to it. */
    class PaymentScreen : Fragment() {
        var result: Intent? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = data
        }
    }

    @Before
    fun setUp() {
        server.start()
        AppEndpointSetting.pointAppAt(context, server)
        EndpointManager.initEndpoint(context)
        SessionManager.getInstance().init(context)
        var signedIn = false
        SessionManager.getInstance().logIn(context, "dana@example.test", "driver-password").subscribe({ signedIn = true }, { throw it })
        await { signedIn }
    }

    @After
    fun tearDown() {
        SessionManager.getInstance().logOut(context)
        Env.setTunnel(null)
        server.stop()
    }

    private companion object {
        const val DAY = 24 * 60 * 60 * 1000L
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "never happened" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun refusedCodeShowsTheServerMessageAcceptedCodeRepricesTheBooking() {
        // An instant booking of the Renault Clio for two days next week leads to its payment page,
        // /picks/{id}/booking/new.
        val dates = OrderRequest().apply {
            startDate = Date(System.currentTimeMillis() + 7 * DAY)
            endDate = Date(System.currentTimeMillis() + 9 * DAY)
        }
        val booking: OrderResponse = CarRepository(context).rebookInstantBook(101L, true, false, false, dates)
            .toBlocking().first()
        val pickId = Uri.parse(booking.redirectTo).pathSegments[1].toLong()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val host = controller.setup().get()
        val screen = PaymentScreen()
        host.supportFragmentManager.beginTransaction().add(screen, "payment").commitNow()

        val dialog = CouponCodeDialog().apply {
            arguments = CouponCodeDialog.createArgs(pickId, "picks", null, false)
            @Suppress("DEPRECATION")
            setTargetFragment(screen, 3)
        }
        dialog.show(host.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        val alert = dialog.dialog as AlertDialog
        val field = alert.findViewById<EditText>(R.id.coupon_code)!!
        val fieldLayout = alert.findViewById<TextInputLayout>(R.id.coupon_code_layout)!!

        field.setText("NOPE")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { fieldLayout.error != null }
        assertEquals("This promo code is not valid.", fieldLayout.error.toString())
        assertTrue(alert.isShowing)
        assertNull(screen.result)

        field.setText("WELCOME10")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { screen.result != null }
        assertEquals("WELCOME10", CouponCodeDialog.getPromoCode(screen.result))
        val coupon = CouponCodeDialog.getPaymentInfo(screen.result)!!.pricingSection.cdwLevel!!["basic"]!!.coupon
        assertEquals("WELCOME10", coupon.label)
        assertTrue(coupon.displayAmount!!.startsWith("-"))
    }
}
