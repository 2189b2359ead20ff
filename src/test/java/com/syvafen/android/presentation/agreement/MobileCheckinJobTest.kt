package com.syvafen.android.presentation.agreement

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinStepsActivity
import com.syvafen.android.view.CheckedTextView
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J9 from the start: the driver opens the mobile agreement of a non-connected car's rental (the
 * agreement link); its check-in lists the checks the server asks for, and a check filled in its
 * step comes back ticked.
 */
@RunWith(RobolectricTestRunner::class)
class MobileCheckinJobTest {

    @Test
    fun `a mobile check-in lists its checks and ticks the mileage once read`() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val agreement = AppStart.start("syvafen://dashboard/rentals/1002/agreement")
        assertTrue(agreement is AgreementActivity)
        assertTrue(AppStart.texts(agreement).containsAll(listOf("Driving licence", "Walk-around", "Mileage", "Fuel level")))
        val mileage = agreement.findViewById<CheckedTextView>(R.id.mileage_check)
        assertFalse(mileage.isChecked)

        AppStart.viewWithText(agreement, "Mileage").performClick()
        AppStart.settle(500)
        val request = shadowOf(AppStart.app).nextStartedActivity
        val steps = Robolectric.buildActivity(CheckinStepsActivity::class.java, request).setup().get()
        AppStart.settle(1000)
        steps.findViewById<EditText>(R.id.check_mileage).setText("42100")
        steps.findViewById<View>(R.id.bottom_bar_next).performClick()
        AppStart.settle(500)
        steps.finish()
        shadowOf(agreement).receiveResult(request, shadowOf(steps).resultCode, shadowOf(steps).resultIntent)
        AppStart.settle(1000)

        assertEquals(Activity.RESULT_OK, shadowOf(steps).resultCode)
        assertTrue(agreement.findViewById<CheckedTextView>(R.id.mileage_check).isChecked)
    }
}
