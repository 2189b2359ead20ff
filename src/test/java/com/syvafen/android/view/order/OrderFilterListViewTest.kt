/*
 * Checks OrderFilterListView's selection rules for multiple choices, single choices and a choice
 * that must be made explicitly. selectedValues maps the filter's identifier (followed by [] when
 * several values may be chosen) to the checked values in row order. newView builds an OrderFilter
 * from value and checked pairs, and rows() reads the clickable rows back from the view.
 */
package com.syvafen.android.view.order

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.data.model.order.OrderFilterValue
import com.syvafen.android.view.CheckedTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts these views.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderFilterListViewTest {

    /**
     * Each pair gives a value and whether it starts checked, and the value's uppercase form is
     * passed as the first OrderFilterValue argument.
     */
    private fun newView(multiple: Boolean, vararg values: Pair<String, Boolean>): OrderFilterListView {
        // The themed wrapper gives the view Material Light attributes to inflate with.
        val context = ContextThemeWrapper(
            ApplicationProvider.getApplicationContext<Application>(),
            android.R.style.Theme_Material_Light,
        )
        // Only identifier, multiple and the values vary between tests, and the type is just the
        // first FieldType.
        val filter = OrderFilter(
            identifier = "options",
            type = FieldType.values().first(),
            subtype = null,
            multiple = multiple,
            localizedHeader = "Options",
            localizedSubheader = null,
            values = values.map { (value, selected) -> OrderFilterValue(value.uppercase(), null, value, selected, null, null) },
            value = null,
            displayVariant = null,
            meta = null,
        )
        return OrderFilterListView(context, filter)
    }

    private fun OrderFilterListView.rows(): List<CheckedTextView> {
        // The rows are the children of the view's last child, and each must be a CheckedTextView
        // or the cast fails.
        val bar = getChildAt(childCount - 1) as ViewGroup
        return (0 until bar.childCount).map { bar.getChildAt(it) as CheckedTextView }
    }

    @Test
    fun multipleChoiceSendsEveryCheckedValueUnderTheArrayKey() {
        val view = newView(true, "gps" to true, "kids_seat" to false, "snow_tires" to true)

        // Only the two checked values appear, in row order, under the key with [].
        assertEquals(mapOf("options[]" to listOf("gps", "snow_tires")), view.selectedValues.toMap())

        view.rows()[1].performClick()
        // Checking the middle row puts kids_seat between the others, which keeps the row order.
        assertEquals(listOf("gps", "kids_seat", "snow_tires"), view.selectedValues["options[]"])
    }

    @Test
    fun singleChoiceKeepsOneRowAndALoneRowToggles() {
        val view = newView(false, "diesel" to true, "electric" to false)
        view.rows()[1].performClick()
        // In a single choice, checking electric unchecks diesel, and the key has no [].
        assertEquals(mapOf("options" to listOf("electric")), view.selectedValues.toMap())
        // Tapping the checked row of a single choice keeps it.
        view.rows()[1].performClick()
        assertEquals(listOf("electric"), view.selectedValues["options"])

        // A lone value could never be cleared as a single choice: it toggles like a checkbox.
        val lone = newView(false, "instant" to true)
        lone.rows()[0].performClick()
        // With the lone checked row unchecked, the map holds no key at all, not an empty list.
        assertTrue(lone.selectedValues.isEmpty())
    }

    @Test
    fun nothingIsSelectedUntilTheExplicitChoiceIsMade() {
        val view = newView(false, "paris" to true, "lyon" to false)
        view.setExplicitChoiceKey("Paris")

        // Once an explicit choice key is set, the preselected paris no longer counts, and
        // explicitValue stays null.
        assertTrue(view.selectedValues.isEmpty())
        assertEquals(null, view.explicitValue)

        view.rows()[0].performClick()
        assertEquals(mapOf("options" to listOf("paris")), view.selectedValues.toMap())
        // Tapping the paris row selects it, and explicitValue then returns the key that was set.
        assertEquals("Paris", view.explicitValue)
    }
}
