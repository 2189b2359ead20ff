/*
 * Drives the address picker by typing into its search box and checks which autocomplete requests
 * reach the backend and what its result list shows. Each step of typing goes through type, and
 * asked reads back the queries sent so far. The second test opens the picker from a finished car
 * search on the main screen and backs out of it. It then checks that the search's request count
 * and its listed car are unchanged.
 */
package com.syvafen.android.presentation.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import com.syvafen.android.AppStart
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.presentation.search.SearchCarsJobTest
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate

/**
 * The address picker's rules (AddressPickerFragment), as the search tab opens it: the stand-in is asked only from the
 * third letter, and only for the text left once the typing stops; the current location row stays first. Leaving it
 * without a choice keeps the search as it was.
 */
// a tall screen, as SearchCarsJobTest's, so that the search's list shows whole
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class AddressPickerRulesTest {

    private fun type(picker: Activity, text: String, pause: Long) {
        picker.findViewById<EditText>(R.id.search_box_edit).setText(text)
        // Advancing the main looper's clock by the pause lets a timer posted by the typing fire
        // only if the pause is long enough. Here 100 ms is too short and 300 ms is enough.
        // Settling afterwards lets the request and its answer finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pause))
        AppStart.settle(1000)
    }

    /**
     * The list is cumulative over the whole test and keeps request order, so its size counts every
     * autocomplete request made so far.
     */
    private fun asked() = AppStart.backend.received().filter { it.path.endsWith("autocomplete/address") }.map { it.query }

    @Test
    fun thePickerAsksFromTheThirdLetterForTheTextLeftWhenTheTypingStops() {
        val picker = AppStart.start(Intent(AppStart.app, AddressPickerActivity::class.java))

        // Two letters followed by a full 300 ms pause must still send nothing.
        type(picker, "mo", 300)
        assertTrue(asked().toString(), asked().isEmpty())

        type(picker, "mon", 100)
        // "mon" is replaced after only 100 ms, so a single request, for "montr", shows that the
        // "mon" request never went out.
        type(picker, "montr", 300)
        assertEquals(1, asked().size)
        assertTrue(asked().single(), "input=montr" in asked().single())
        val results = picker.findViewById<ListView>(android.R.id.list)
        // Row 0 is a plain string, and the autocomplete results follow from row 1 as
        // AutoCompleteResult items.
        assertEquals("Current location", results.getItemAtPosition(0))
        assertEquals("Montreuil, France", (results.getItemAtPosition(1) as AutoCompleteResult).name)
    }

    @Test
    fun leavingThePickerWithoutAChoiceKeepsTheSearch() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val from = LocalDate.now().plusDays(40)
        val main = SearchCarsJobTest.search(from, from.plusDays(2))
        // This is the number of search requests before the picker opens, the baseline compared
        // after leaving it.
        val searches = AppStart.backend.received().count { it.path.endsWith("order/picks") }

        main.findViewById<android.view.View>(R.id.search_bar_address).performClick()
        val picker = AppStart.follow()
        type(picker, "lyo", 300)
        picker.onBackPressed()
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are handed to the main screen here.
        shadowOf(main).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertEquals(searches, AppStart.backend.received().count { it.path.endsWith("order/picks") })
        // Switching to the list view shows that the car found by the earlier search is still
        // there.
        AppStart.viewWithText(main, "List").performClick()
        AppStart.settle(1000)
        assertTrue(AppStart.texts(main).toString(), "Renault Clio" in AppStart.texts(main))
    }
}
