package com.syvafen.android.presentation.newcarform

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.syvafen.android.AppStart
import com.syvafen.android.data.repository.NewCarFormRepository
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.car.CarPendingActivity
import com.syvafen.android.presentation.car.CarPhotoEditActivity
import com.syvafen.android.presentation.cobalt.browser.CobaltBrowserActivity
import com.syvafen.android.presentation.common.fields.SelectFieldView
import com.syvafen.android.presentation.newcarform.end.NewCarFormEndActivity
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.UnderstandSmartPricingActivity
import com.zalnorex.voiturelib.R
import com.syvafen.android.Taps
import com.google.android.material.slider.Slider
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * From the start: an owner follows the link to the car wizard they left (as a notification
 * opens it); the form resumes at the step the stand-in kept and goes through the steps of the open
 * flow, each posted in turn, and after the last one the new car's photos screen opens; the cars tab
 * then opens the new car's pending page. From the estimator, a car in a place served goes through
 * the choice of offer, at the car's estimate; one not eligible to it (a place not served yet, or the
 * United States, in dollars, whose parking address ends on the page of a car under review) goes
 * straight to its flow.
 */
@RunWith(RobolectricTestRunner::class)
class NewCarFormJobTest {

    @Test
    fun aResumedWizardPostsEachStepThenOpensTheNewCarsPhotos() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val form = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/car_wizards/106", Bundle()))

        assertTrue(form is NewCarFormActivity)
        assertTrue(Taps.texts().toString(), "A few questions about your car" in Taps.texts())
        Taps.tap("Let's go")

        // The model step asks for the brand's models; a model must be chosen to go on.
        assertFalse(AppStart.viewWithText(form, "Continue").isEnabled)
        form.findViewById<SelectFieldView>(R.id.new_car_form_brand).spinnerView.listSelection = 2
        AppStart.settle()
        form.findViewById<SelectFieldView>(R.id.new_car_form_model).spinnerView.listSelection = 1
        assertTrue(Taps.texts().toString(), "Model Y" in Taps.texts())
        assertTrue(AppStart.viewWithText(form, "Continue").isEnabled)
        Taps.tap("Continue")

        // The open flow keeps the connected offer.
        Taps.tap(AppStart.app.getString(R.string.car_new_bifurcation_with_open_button))

        // The stepper and the slider take their bounds from the server's custom_data.
        assertTrue(Taps.texts().toString(), "Serviced as its maker asks" in Taps.texts() && "5" in Taps.texts() && "Any mileage" in Taps.texts())
        (AppStart.viewWithText(form, "Seats").parent as View).findViewById<View>(android.R.id.button2).performClick()
        form.findViewById<Slider>(R.id.slider).value = 50000f
        assertTrue(Taps.texts().toString(), "6" in Taps.texts() && "50000 or less" in Taps.texts())
        Taps.tap("Continue")

        // The private parking: the bar asks where (no dates), the street address picked in the picker, then the street parking as it is.
        assertEquals(listOf("Where?"), AppStart.texts(form.findViewById<View>(R.id.search_bar)))
        pick(form, "12 Rue de Rivoli, Paris, France")
        assertTrue(Taps.texts().toString(), "12, Rue de Rivoli" in Taps.texts() && "Paris, FR" in Taps.texts())
        assertTrue(form.findViewById<View>(R.id.address_item_view).left > 0)
        Taps.tap("Continue")
        assertTrue(Taps.texts().toString(), "Where do renters find it in the street?" in Taps.texts())
        Taps.tap("Continue")

        // The pricing steps and their explanations.
        assertTrue(Taps.texts().toString(), "Now, the price of your car" in Taps.texts())
        Taps.tap("Continue")
        Taps.tap(AppStart.app.getString(R.string.pricing_education_know_more_button))
        assertEquals(UnderstandPricingActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        Taps.tap("Continue")
        assertTrue(Taps.texts().toString(), "Prices follow the seasons" in Taps.texts())
        Taps.tap("Continue")
        assertTrue(Taps.texts().toString(), "30" in Taps.texts())
        Taps.tapUnlabelled(form.window.decorView)
        Taps.tap("Continue")

        // The terms' box must be ticked; its info button opens the terms.
        assertFalse(AppStart.viewWithText(form, "List my car").isEnabled)
        form.findViewById<View>(R.id.checkbox_info_button).performClick()
        assertEquals(CobaltBrowserActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        form.findViewById<CheckBox>(R.id.checkbox_info).performClick()
        Taps.tap("List my car")
        val puts = puts()
        assertEquals(listOf("greetings", "model", "bifurcation", "maintained_and_certification", "private_parking_address",
            "public_parking_address", "pricing_introduction", "pricing_education_daily_price", "pricing_education_seasonality",
            "pricing_smart_pricing", "tos"), puts.keys.toList())
        assertTrue(puts["model"], "\"brand_id\":\"3\"" in puts["model"]!! && "\"model_id\":\"32\"" in puts["model"]!!)
        assertTrue(puts["bifurcation"], "\"selected_creation_flow\":\"open\"" in puts["bifurcation"]!!)
        assertTrue(puts["maintained_and_certification"], "\"seats\":6.0" in puts["maintained_and_certification"]!! && "\"mileage\":50000.0" in puts["maintained_and_certification"]!!)
        assertTrue(puts["private_parking_address"], "\"display_address\":\"12 Rue de Rivoli\"" in puts["private_parking_address"]!!)
        assertTrue(puts["pricing_smart_pricing"], "\"minimum_price\":31" in puts["pricing_smart_pricing"]!!)
        assertTrue(puts["tos"], "\"terms_accepted\":\"true\"" in puts["tos"]!!)
        assertTrue(form.isFinishing)
        val photos = AppStart.follow()
        assertTrue(photos is CarPhotoEditActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("cars/106/photos") })

        // The cars tab lists the new car, the make and model chosen where it is parked, waiting for its
        // validation: its row opens the pending page.
        val created = AppStart.createdFromNow()
        AppStart.start()
        val main = created.first { it is MainActivity }
        OwnerSurveyController.setOwnerSurvey(null)
        main.findViewById<View>(R.id.navigation_your_cars).performClick()
        AppStart.settle()
        assertTrue(Taps.texts().toString(), "Paris" in Taps.texts())
        Taps.tap("Tesla Model Y")
        val pending = AppStart.follow()
        assertTrue(pending.toString(), pending is CarPendingActivity)
    }

    @Test
    fun theKeyHandoverFlowLetsTheOwnerSetTheirOwnPrices() {
        // Lyon is served: the estimator opens the choice of offer, whose second page is the key handover.
        val choice = fromTheEstimator("Lyon, France")
        // Neither offer reads as the recommended one.
        val offers = listOf(R.string.car_new_bifurcation_with_open_subtitle_alt, R.string.car_new_bifurcation_without_open_subtitle_alt)
        assertTrue(AppStart.texts(choice).toString(), AppStart.texts(choice).containsAll(offers.map { AppStart.app.getString(it) }) && AppStart.texts(choice).none { "Recommended" in it })
        choice.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        choice.findViewById<View>(R.id.bottom_bar_next).performClick()
        val form = modelStep(AppStart.follow())
        // The offer's estimate is the 308 SW's in Lyon, as the estimator gave it.
        assertTrue(Taps.texts().toString(), "€310" in Taps.texts())
        Taps.tap(AppStart.app.getString(R.string.car_new_bifurcation_without_open_button))
        Taps.tap("Continue")
        assertTrue(Taps.texts().toString(), "Where do you hand over the keys?" in Taps.texts())
        Taps.tap("Continue")
        Taps.tap("Continue")
        Taps.tap("Continue")
        Taps.tap(AppStart.app.getString(R.string.smart_pricing_bifurcation_know_more_button))
        assertEquals(UnderstandSmartPricingActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        Taps.tap("Set my own prices")
        assertTrue(Taps.texts().toString(), "Low season" in Taps.texts() && "High season" in Taps.texts())
        Taps.tap("Continue")
        form.findViewById<CheckBox>(R.id.checkbox_info).performClick()
        Taps.tap("List my car")

        val puts = puts()
        assertEquals(listOf("greetings", "model", "bifurcation", "maintained_and_certification", "standard_parking_address",
            "pricing_introduction", "pricing_education_daily_price", "pricing_bifurcation", "pricing_variable_pricing", "tos"), puts.keys.toList())
        assertTrue(puts["pricing_bifurcation"], "\"pricing_type\":\"variable_pricing\"" in puts["pricing_bifurcation"]!!)
        assertTrue(puts["pricing_variable_pricing"], "\"low_price\":30" in puts["pricing_variable_pricing"]!!)
        assertTrue(AppStart.follow() is CarPhotoEditActivity)
    }

    @Test
    fun aNewWizardStartsWithoutEstimatorValues() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        AppStart.start(NewCarFormActivity.create(AppStart.app, NewCarFormRepository.CreationFlow.OPEN, null))

        assertTrue(Taps.texts().toString(), "A few questions about your car" in Taps.texts())
        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("car_wizards") })
    }

    @Test
    fun aCarNotEligibleLeavesAPhoneNumberToBeCalledBack() {
        // Bordeaux is not served yet: the estimator leads straight to the form, with no choice of offer.
        val form = modelStep(fromTheEstimator("Bordeaux, France"))
        assertTrue(Taps.texts().toString(), "Let's talk about your car" in Taps.texts())
        assertFalse(AppStart.viewWithText(form, "Continue").isEnabled)
        editText(form.window.decorView)!!.setText("0612345678")
        Taps.tap("Continue")
        Taps.tap("In the morning")
        Taps.tap("Call me back")

        val puts = puts()
        assertEquals(listOf("greetings", "model", "contact", "callback"), puts.keys.toList())
        assertTrue(puts["contact"], "0612345678" in puts["contact"]!!)
        assertTrue(puts["callback"], "\"callback_slot\":\"morning\"" in puts["callback"]!!)
        assertTrue(AppStart.follow() is CarPhotoEditActivity)
    }

    @Test
    fun aCarInTheUnitedStatesIsListedWithoutConnect() {
        // Estimated in dollars; its parking address ends the form on the page of a car under review.
        val form = modelStep(fromTheEstimator("Boston, United States", "$310"))
        assertTrue(Taps.texts().toString(), "Renting without Connect" in Taps.texts())
        Taps.tap("Continue")
        Taps.tap(AppStart.app.getString(R.string.pricing_education_know_more_us_button))
        assertEquals(UnderstandSmartPricingActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        Taps.tap("Continue")
        pick(form, "1 Beacon Street, Boston, United States")
        Taps.tap("List my car")

        assertEquals(listOf("greetings", "model", "us_non_connect_information", "us_pricing_education", "standard_parking_address"), puts().keys.toList())
        assertTrue(AppStart.follow() is NewCarFormEndActivity)
        assertTrue(Taps.texts().toString(), AppStart.app.getString(R.string.car_wizard_us_connect_car_submission_title) in Taps.texts())
    }

    /** From the start, a driver with no car answers the estimator for a 308 SW in [city] (which shows [estimate]); what its next button opens. */
    private fun fromTheEstimator(city: String, estimate: String? = null): Activity {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.start().findViewById<View>(R.id.navigation_owner_landing).performClick()
        AppStart.settle()
        Taps.tap(AppStart.app.getString(R.string.onboarding_owner_page_1_button))
        val landing = AppStart.follow()
        landing.findViewById<View>(R.id.bottom_bar_next).performClick()
        AppStart.settle()
        Taps.choose(landing, R.id.estimator_brand, "Peugeot")
        Taps.choose(landing, R.id.estimator_model, "308 SW")
        pick(landing, city)
        if (estimate != null) assertTrue(Taps.texts().toString(), estimate in Taps.texts())
        landing.findViewById<View>(R.id.bottom_bar_next).performClick()
        return AppStart.follow()
    }

    /** Through the form's greetings and model steps. */
    private fun modelStep(form: Activity): Activity {
        Taps.tap("Let's go")
        form.findViewById<SelectFieldView>(R.id.new_car_form_brand).spinnerView.listSelection = 1
        AppStart.settle()
        form.findViewById<SelectFieldView>(R.id.new_car_form_model).spinnerView.listSelection = 1
        Taps.tap("Continue")
        return form
    }

    /** Picks the place named [address] in the address picker that [screen]'s address bar opens. */
    private fun pick(screen: Activity, address: String) {
        screen.findViewById<View>(R.id.search_bar_address).performClick()
        val picker = AppStart.follow()
        picker.findViewById<EditText>(R.id.search_box_edit).setText(address.take(3).lowercase())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the picker waits for the typing to stop
        AppStart.settle(1000)
        val results = picker.findViewById<ListView>(android.R.id.list)
        val found = (0 until results.count).first { results.getItemAtPosition(it).toString().contains(address) }
        results.performItemClick(results, found, found.toLong())
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()
    }

    private fun puts() = AppStart.backend.received().filter { it.method == "PUT" }.associate { it.path.substringAfter("steps/") to it.body }

    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }
}
