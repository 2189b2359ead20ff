package com.syvafen.android.presentation.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import com.syvafen.android.AppStart
import com.syvafen.android.data.model.AutoCompleteResult
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The address picker's rules (AddressPickerFragment), as the search tab opens it: the stand-in is asked only from the
 * third letter, and only for the text left once the typing stops; the current location row stays first.
 */
@RunWith(RobolectricTestRunner::class)
class AddressPickerRulesTest {

    private fun type(picker: Activity, text: String, pause: Long) {
        picker.findViewById<EditText>(R.id.search_box_edit).setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pause))
        AppStart.settle(1000)
    }

    private fun asked() = AppStart.backend.received().filter { it.path.endsWith("autocomplete/address") }.map { it.query }

    @Test
    fun thePickerAsksFromTheThirdLetterForTheTextLeftWhenTheTypingStops() {
        val picker = AppStart.start(Intent(AppStart.app, AddressPickerActivity::class.java))

        type(picker, "mo", 300)
        assertTrue(asked().toString(), asked().isEmpty())

        type(picker, "mon", 100)
        type(picker, "montr", 300)
        assertEquals(1, asked().size)
        assertTrue(asked().single(), "input=montr" in asked().single())
        val results = picker.findViewById<ListView>(android.R.id.list)
        assertEquals("Current location", results.getItemAtPosition(0))
        assertEquals("Montreuil, France", (results.getItemAtPosition(1) as AutoCompleteResult).name)
    }
}
