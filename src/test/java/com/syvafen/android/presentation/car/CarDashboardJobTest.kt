package com.syvafen.android.presentation.car

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.car.search.CarsSearchActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import com.zalnorex.voiturelib.R
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the start: the owner's cars tab lists the owner's cars; the search finds one by its plate
 * and its row opens the car's dashboard, with the car's address and main actions, and its other actions in a
 * sheet. The status filter lists the unlisted cars.
 */
@RunWith(RobolectricTestRunner::class)
class CarDashboardJobTest {

    @Test
    fun theCarsTabListsTheOwnersCarsAndTheSearchOpensOnesDashboard() {
        val main = ownerStart()

        main.findViewById<View>(R.id.navigation_your_cars).performClick()
        AppStart.settle()
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("2 cars", "Renault Clio", "Peugeot 308 SW")))

        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_car_search, 0)
        val search = AppStart.follow()
        assertTrue(search is CarsSearchActivity)
        search.findViewById<EditText>(R.id.search_box_edit).setText("EF-456")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        AppStart.settle()

        Taps.tap("Peugeot 308 SW")
        val dashboard = AppStart.follow()
        val texts = AppStart.texts(dashboard)
        assertTrue(texts.toString(), texts.containsAll(listOf("Paris 15e", "Manage your car", "Calendar", "Photos")))
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("dashboard/cars/102") })
        // the header's plate sits right below the car's name, no empty subtitle between them
        val header = dashboard.findViewById<View>(R.id.car_header)
        val nameBottom = header.findViewById<View>(R.id.generic_title).bottom
        assertTrue(nameBottom > 0 && header.findViewById<View>(R.id.car_plate_number).top == nameBottom)
        // the tolls row shows no spinner
        assertTrue(texts.toString(), "The tolls of your car's rentals" in texts)
        assertFalse(dashboard.findViewById<View>(R.id.car_dashboard_tolls_content).findViewById<View>(android.R.id.progress).isShown)

        // the car's other actions open in a sheet, whose rows lead on
        Taps.tap("More actions")
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("Unlist your car", "Pricing")))
        Taps.tap("Season prices")
        assertTrue(AppStart.follow() is SeasonTiersIntroductionActivity)
    }

    @Test
    fun theStatusFilterListsTheUnlistedCars() {
        AppStart.returningUser()
        AppStart.logIn("camille@example.test", "owner-password")
        AppStart.start().findViewById<View>(R.id.navigation_your_cars).performClick()
        AppStart.settle()

        Taps.tap("Status")
        Taps.tap("Unlisted")
        assertTrue(AppStart.backend.received().any { it.path.endsWith("dashboard/cars") && "car_state=inactive" in (it.query ?: "") })
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("1 car", "Fiat 500", "Unlisted")))
    }

    companion object {
        /** The app started by the owner Olivier, without the owner survey offered on top. */
        fun ownerStart(): Activity {
            AppStart.returningUser()
            AppStart.logIn("olivier@example.test", "owner-password")
            val main = AppStart.start()
            OwnerSurveyController.setOwnerSurvey(null)
            return main
        }

        /** From the cars tab, the dashboard of the owner's Renault Clio. */
        fun clioDashboard() {
            ownerStart().findViewById<View>(R.id.navigation_your_cars).performClick()
            AppStart.settle()
            Taps.tap("Renault Clio")
            AppStart.follow()
        }
    }
}
