package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.syvafen.android.AppStart
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.car.CarPendingActivity
import com.syvafen.android.presentation.car.CarPhotoEditActivity
import com.syvafen.android.presentation.cobalt.browser.CobaltBrowserActivity
import com.zalnorex.voiturelib.R
import com.syvafen.android.Taps
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J19 from the start: an owner follows the link to the car wizard they left (as a notification
 * opens it); the form resumes at the step the stand-in kept, each step is posted in turn, and after
 * the last one the new car's photos screen opens; the cars tab then opens the new car's pending page.
 */
@RunWith(RobolectricTestRunner::class)
class NewCarFormJobTest {

    @Test
    fun aResumedWizardPostsEachStepThenOpensTheNewCarsPhotos() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val form = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/car_wizards/106", Bundle()))

        assertTrue(form is NewCarFormActivity)
        assertTrue(Taps.texts().toString(), "Is your car well kept?" in Taps.texts() && "Serviced as its maker asks" in Taps.texts())

        // The stepper and the slider take their bounds from the server's custom_data.
        assertTrue(Taps.texts().toString(), "5" in Taps.texts() && "Any mileage" in Taps.texts())
        (AppStart.viewWithText(form, "Seats").parent as View).findViewById<View>(android.R.id.button2).performClick()
        form.findViewById<Slider>(R.id.slider).value = 50000f
        assertTrue(Taps.texts().toString(), "6" in Taps.texts() && "50000 or less" in Taps.texts())
        Taps.tap("Continue")
        assertTrue(Taps.texts().toString(), "Our terms for owners" in Taps.texts())

        // The terms' box must be ticked; its info button opens the terms.
        assertFalse(AppStart.viewWithText(form, "List my car").isEnabled)
        form.findViewById<View>(R.id.checkbox_info_button).performClick()
        assertEquals(CobaltBrowserActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        form.findViewById<CheckBox>(R.id.checkbox_info).performClick()
        Taps.tap("List my car")
        val puts = AppStart.backend.received().filter { it.method == "PUT" }
        assertEquals(listOf("106/steps/maintained_and_certification", "106/steps/tos"), puts.map { it.path.substringAfter("car_wizards/") })
        assertTrue(puts[0].body, "\"seats\":6.0" in puts[0].body && "\"mileage\":50000.0" in puts[0].body)
        assertTrue(puts[1].body, "\"terms_accepted\":\"true\"" in puts[1].body)
        assertTrue(form.isFinishing)
        val photos = AppStart.follow()
        assertTrue(photos is CarPhotoEditActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("cars/106/photos") })

        // The cars tab lists the new car, waiting for its validation: its row opens the pending page.
        val main = AppStart.start()
        OwnerSurveyController.setOwnerSurvey(null)
        main.findViewById<View>(R.id.navigation_your_cars).performClick()
        AppStart.settle()
        Taps.tap("Your new car")
        val pending = AppStart.follow()
        assertTrue(pending.toString(), pending is CarPendingActivity)
    }
}
