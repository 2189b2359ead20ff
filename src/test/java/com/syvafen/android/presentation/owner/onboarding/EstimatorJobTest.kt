package com.syvafen.android.presentation.owner.onboarding

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Year

/**
 * The earnings estimator from the start: a driver with no car opens "List your car", goes on to
 * the estimator, chooses a make, a model, a year and a mileage, then picks a city in the address
 * picker; the city's details come from the Geocoding API (the stand-in's), and the estimate the
 * server computes from those answers shows.
 */
@RunWith(RobolectricTestRunner::class)
class EstimatorJobTest {

    @Test
    fun theAnswersAndACityGiveTheEstimate() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val main = AppStart.start()
        main.findViewById<View>(R.id.navigation_owner_landing).performClick()
        AppStart.settle()
        Taps.tap(AppStart.app.getString(R.string.onboarding_owner_page_1_button))
        val landing = AppStart.follow()
        landing.findViewById<View>(R.id.bottom_bar_next).performClick()
        AppStart.settle()

        val year = (Year.now().value - 2).toString()
        Taps.choose(landing, R.id.estimator_brand, "Peugeot")
        Taps.choose(landing, R.id.estimator_model, "308 SW")
        Taps.choose(landing, R.id.estimator_year, year)
        Taps.choose(landing, R.id.estimator_mileage, "50,000 to 100,000 km")

        // The city's bar asks where, and nothing about dates.
        assertEquals(listOf("Where?"), AppStart.texts(landing.findViewById<View>(R.id.estimator_city)))
        landing.findViewById<View>(R.id.search_bar_address).performClick()
        val picker = AppStart.follow()
        // An address that matches nothing says so in words that fit an address too.
        picker.findViewById<EditText>(R.id.search_box_edit).setText("zzqx")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        AppStart.settle(1000)
        assertTrue(AppStart.texts(picker).toString(), "No results found" in AppStart.texts(picker))
        picker.findViewById<EditText>(R.id.search_box_edit).setText("lyo")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the picker waits for the typing to stop
        AppStart.settle(1000)
        val results = picker.findViewById<ListView>(android.R.id.list)
        val lyon = (0 until results.count).first { results.getItemAtPosition(it).toString().contains("Lyon, France") }
        results.performItemClick(results, lyon, lyon.toLong())
        shadowOf(landing).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()

        val geocode = AppStart.backend.received().last { it.path.endsWith("geocode/json") }.query
        assertTrue(geocode, "place_id=place-lyon" in geocode)
        val asked = AppStart.backend.received().last { it.path.endsWith("earnings_estimations") }.query
        assertTrue(asked, listOf("brand_id=2", "model_id=22", "year=$year", "odometer=1", "location=Lyon", "country=FR").all { it in asked })
        // 308 SW at €44 a day, 8 days a month, 2 years old (x0.92) with 50,000 to 100,000 km (x0.9)
        val texts = AppStart.texts(landing)
        assertTrue(texts.toString(), "€291" in texts && "per month" in texts)
    }
}
