package com.syvafen.android.presentation.search

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.domain.router.RouterActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate

/**
 * A search link with a place and dates opens the search tab, which asks the stand-in for the
 * cars there and then; the list view shows them, priced for those days. Another place is entered
 * through the address picker (the stand-in's auto-complete), and the filters screen narrows the search.
 */
// a tall screen, so that the results and the car page show whole without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class SearchCarsJobTest {

    private val from = LocalDate.now().plusDays(40)

    @Test
    fun aPlaceAndDatesListTheCarsNearbyPricedForTheTrip() {
        val main = danasSearch()
        showList(main)

        val texts = AppStart.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Renault Clio", "Peugeot 308 SW", "Citroën C3")))
        assertFalse(texts.toString(), "Tesla Model 3" in texts) // in Lyon
        assertTrue(texts.toString(), "€78" in texts) // 2 days of the Clio at €39
        val query = AppStart.backend.received().last { it.path.endsWith("order/picks") }.query
        assertTrue(query, "start_date=$from" in query && "latitude=48.8566" in query)
    }

    @Test
    fun theSearchBarAsksWhereAndWhenUntilThePlaceAndDatesAreChosen() {
        AppStart.returningUser()
        val empty = AppStart.texts(AppStart.start())
        assertTrue(empty.toString(), empty.containsAll(listOf("Where?", "When?")))
        val main = danasSearch()
        val texts = AppStart.texts(main)
        assertFalse(texts.toString(), "Where?" in texts || "When?" in texts)

        // the dates open in a sheet whose button says what it does
        main.findViewById<View>(R.id.search_bar_date).performClick()
        AppStart.settle()
        assertTrue(Taps.texts().toString(), "Confirm" in Taps.texts())
    }

    @Test
    fun aPlaceTypedInTheAddressPickerIsWhereTheSearchLooks() {
        val main = danasSearch()

        main.findViewById<View>(R.id.search_bar_address).performClick()
        val picker = AppStart.follow()
        picker.findViewById<EditText>(R.id.search_box_edit).setText("lyo")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the picker waits for the typing to stop
        AppStart.settle(1000)
        val asked = AppStart.backend.received().last { it.path.endsWith("autocomplete/address") }.query
        assertTrue(asked, "input=lyo" in asked)
        val results = picker.findViewById<ListView>(android.R.id.list)
        val lyon = (0 until results.count).first { results.getItemAtPosition(it).toString().contains("Lyon, France") }
        results.performItemClick(results, lyon, lyon.toLong())
        shadowOf(main).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()

        showList(main)
        val texts = AppStart.texts(main)
        assertTrue(texts.toString(), "Tesla Model 3" in texts)
        assertFalse(texts.toString(), "Renault Clio" in texts) // in Paris
        val query = AppStart.backend.received().last { it.path.endsWith("order/picks") }.query
        assertTrue(query, "latitude=45.764" in query && "start_date=$from" in query)
    }

    @Test
    fun aFilterSetOnTheFiltersScreenNarrowsTheSearch() {
        val main = danasSearch()
        showList(main)

        filter(main, "Filters", "Book without waiting for the owner's answer", "Show results")
        val query = AppStart.backend.received().last { it.path.endsWith("order/picks") }.query
        assertTrue(query, "instant_bookable=true" in query)
        val texts = AppStart.texts(main)
        assertTrue(texts.toString(), "Renault Clio" in texts)
        assertFalse(texts.toString(), "Peugeot 308 SW" in texts) // asks its owner first

        // the pill counts the filters on: 1, 2, then none after a reset
        filter(main, "Filters (1)", "Unlock the car with your phone", "Show results")
        filter(main, "Filters (2)", "Reset")
        assertTrue(AppStart.texts(main).toString(), "Filters" in AppStart.texts(main))
    }

    /** Opens the filters screen from its pill showing [pill], whose two buttons show, taps [taps] and brings its result back. */
    private fun filter(main: Activity, pill: String, vararg taps: String) {
        AppStart.viewWithText(main, pill).performClick()
        val filters = AppStart.follow()
        assertEquals("Filters", filters.findViewById<Toolbar>(R.id.toolbar).title)
        for (id in listOf(R.id.secondary_action_button, R.id.primary_action_button)) {
            assertTrue(filters.findViewById<View>(id).run { isShown && width > 0 && height > 0 })
        }
        taps.forEach { Taps.tap(it) }
        shadowOf(main).receiveResult(filters.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        AppStart.settle()
    }

    /** Dana's search from a search link, 40 days ahead for two days. */
    private fun danasSearch(): Activity {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        return search(from, from.plusDays(2))
    }

    companion object {
        /** The search tab opened by a search link (place and dates), as a shared or pushed link does. */
        fun search(from: LocalDate, to: LocalDate): Activity = AppStart.start(
            RouterActivity.create(
                AppStart.app,
                "https://www.carshare.example/search?address=Paris&latitude=48.8566&longitude=2.3522" +
                    "&start_date=$from&start_time=10:00&end_date=$to&end_time=10:00",
                Bundle()
            )
        )

        /** The page of the result showing [title], opened from the list of a search from [from] for 2 days. */
        fun carPage(title: String, from: LocalDate): Activity {
            val main = search(from, from.plusDays(2))
            showList(main)
            var row: View = AppStart.viewWithText(main, title)
            while (row.parent !is RecyclerView) row = row.parent as View
            row.performClick()
            return AppStart.follow()
        }

        /** The search's results shown as a list. */
        private fun showList(main: Activity) {
            AppStart.viewWithText(main, "List").performClick()
            AppStart.settle(1000)
        }
    }
}
