/*
 * Checks that NumberEditText regroups digits under the US locale, which the qualifiers set,
 * whenever its text is set or edited. It also checks the parsed number property, including null
 * for empty text.
 */
package com.syvafen.android.view

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts these views.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-rUS")
class NumberEditTextTest {

    /**
     * The view is built with an empty attribute set.
     */
    private fun newView() = NumberEditText(
        ApplicationProvider.getApplicationContext(),
        Robolectric.buildAttributeSet().build()
    )

    @Test
    fun groupsDigitsForTheLocaleAsTheyAreTyped() {
        val view = newView()

        view.setText("1234567")
        assertEquals("1,234,567", view.text.toString())
        // The grouped text parses back to the Long 1234567.
        assertEquals(1234567L, view.number)

        // Typing on in the middle regroups the whole number.
        view.text!!.insert(1, "9")
        // Inserting 9 after the first digit gives 19234567, regrouped across the whole number.
        assertEquals("19,234,567", view.text.toString())
    }

    @Test
    fun leavesATrailingDecimalMarkAndEmptyTextAlone() {
        val view = newView()

        view.setText("1234.")
        // While the decimal mark trails, the text is left as typed, without even grouping 1234.
        assertEquals("1234.", view.text.toString())

        view.setText("1234.5")
        assertEquals("1,234.5", view.text.toString())
        // The parsed number's double value is exactly 1234.5.
        assertEquals(1234.5, view.number!!.toDouble(), 0.0)

        // Fraction digits stay as typed: a zero and a fourth digit too.
        view.setText("1234.50")
        assertEquals("1,234.50", view.text.toString())
        view.setText("0.1234")
        // Below a thousand, there is nothing to group, and all four fraction digits stay.
        assertEquals("0.1234", view.text.toString())

        view.setText("")
        assertEquals("", view.text.toString())
        // Empty text stays empty, and its number is null.
        assertNull(view.number)
    }
}
