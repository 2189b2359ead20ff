package com.syvafen.android.presentation.profileverification

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.presentation.profileverification.view.HintSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The profile verification's choice fields put a hint in row 0 of their spinner: the items shift
 * by one and "nothing chosen" reads as -1. A plain Application hosts the
 * test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HintSpinnerTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun hintTakesRowZeroAndPositionsShiftByOne() {
        val adapter = HintSpinner.HintArrayAdapter(
            context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("Passport", "Identity card"), "Choose a document"
        )
        val spinner = HintSpinner(context)
        spinner.adapter = adapter

        assertEquals(3, adapter.count)
        assertEquals("Passport", adapter.getItem(1))
        assertEquals(-1, spinner.selectedItemPosition)
        spinner.setSelection(2)
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals("Identity card", spinner.selectedItem)

        // Row 0 shows its text as a hint, the other rows as text.
        val hintRow = adapter.getView(0, null, FrameLayout(context)) as TextView
        assertEquals("Choose a document", hintRow.hint)
        assertNull(hintRow.text.toString().ifEmpty { null })
        assertEquals("Passport", (adapter.getView(1, null, FrameLayout(context)) as TextView).text.toString())
    }
}
