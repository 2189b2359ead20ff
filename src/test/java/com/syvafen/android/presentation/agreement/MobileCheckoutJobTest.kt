package com.syvafen.android.presentation.agreement

import android.view.View
import android.widget.EditText
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.agreement.MobileCheckinJobTest.Companion.at
import com.syvafen.android.presentation.agreement.MobileCheckinJobTest.Companion.dragToFull
import com.syvafen.android.presentation.agreement.MobileCheckinJobTest.Companion.next
import com.syvafen.android.presentation.agreement.MobileCheckinJobTest.Companion.sign
import com.syvafen.android.presentation.agreement.checkout.steps.CheckoutStepsActivity
import com.syvafen.android.view.CheckedTextView
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The check-out from the start: the mobile agreement of a rental whose check-in the server has
 * (42,100 km, half a tank) opens on the closed check-in; the driver starts the check-out, fills in
 * its checks (no new damage, the mileage, the fuel gauge), reviews it (the rental's end), signs, and
 * the closed check-out is uploaded with the distance driven.
 */
@RunWith(RobolectricTestRunner::class)
class MobileCheckoutJobTest {

    @Test
    fun `a mobile check-out is filled in, signed and uploaded`() {
        AppStart.driverOnline()
        AppStart.agreementCheckedIn(1002, "mobile", "checkin_close", mileage = 42100, fuelLevel = 50)
        val opened = AppStart.createdFromNow()

        // A first opening on this phone takes the server's agreement on to the check-out, which
        // opens its first check.
        val steps = AppStart.start("syvafen://dashboard/rentals/1002/agreement")
        assertTrue(steps is CheckoutStepsActivity)
        val agreement = opened.filterIsInstance<AgreementActivity>().single()
        next(steps) // no new damage (the answer it starts with)
        steps.findViewById<EditText>(R.id.check_mileage).setText("42350")
        next(steps)
        dragToFull(steps.findViewById(R.id.check_gas_level))
        next(steps)
        if (!steps.isFinishing) next(steps) // the first "next" only scrolls to the fuel adjustment
        assertTrue(Taps.texts().toString(), steps.isFinishing)
        shadowOf(agreement).receiveResult(steps.intent, shadowOf(steps).resultCode, shadowOf(steps).resultIntent)
        AppStart.settle(1000)
        assertTrue(agreement.findViewById<CheckedTextView>(R.id.check_mileage).isChecked)

        // The review, then the driver's signature.
        agreement.findViewById<View>(R.id.check_next).performClick()
        AppStart.settle(500)
        agreement.findViewById<View>(R.id.check_next).performClick()
        AppStart.settle(1000)
        assertTrue(AppStart.texts(agreement).toString(), at(1002, "ends_at") in AppStart.texts(agreement))
        sign(agreement, "Lucas Moreau, sign below if everything is right, or go back to the checks.")

        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/checkout") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("rentals/1002/checkout") }.body
        assertTrue(posted, posted.contains("mileage=42350") && posted.contains("distance_driven=250"))
    }
}
