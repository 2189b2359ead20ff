/*
 * Checks that getEnabledRentalStateFilterValues on a GenericResponse keeps only the enabled values
 * of the rental_state filter, in the server's order, and returns nothing when that filter or the
 * whole filter list is missing.
 */
package com.syvafen.android.presentation.rental

import com.syvafen.android.data.model.filter.Filter
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.model.generic.GenericResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rentals tab's grouping: its tabs are the enabled values of the rental_state filter only. */
class RentalStateFilterValuesTest {

    /**
     * Builds a FilterValue whose label is the value with its first letter capitalised, so
     * "ongoing" gets the label "Ongoing"; the last two arguments are the same for every value.
     */
    private fun value(value: String, enabled: Boolean, selected: Boolean = false) =
        FilterValue(value.replaceFirstChar { it.uppercase() }, value, selected, enabled, null, 1L)

    /**
     * Only the third GenericResponse argument carries the filters; the other arguments are left
     * null or empty.
     */
    private fun response(vararg filters: Filter) = GenericResponse(null, emptyList(), filters.toList(), null, null)

    @Test
    fun tabsAreTheEnabledRentalStateValuesInTheServersOrder() {
        val otherFilter = Filter("car", "select", false, listOf(value("car_1", true)), null)
        val states = Filter(
            "rental_state", "tabs", false,
            listOf(value("ongoing", true), value("upcoming", false), value("past", true, selected = true)), null
        )

        // The rental_state filter comes second, after another filter with an enabled value, and
        // that value must not appear among the tabs.
        val tabs = response(otherFilter, states).getEnabledRentalStateFilterValues()

        assertEquals(listOf("ongoing", "past"), tabs.map { it.value })
        // Dropping the disabled "upcoming" moves the selected "past" from index 2 to index 1, and
        // its selected flag must be kept.
        assertEquals(1, tabs.indexOfFirst { it.selected })
    }

    @Test
    fun noRentalStateFilterGivesNoTabs() {
        assertTrue(response(Filter("car", "select", false, listOf(value("car_1", true)), null))
            .getEnabledRentalStateFilterValues().isEmpty())
        // A null filter list must also give an empty result rather than throw.
        assertTrue(GenericResponse(null, null, null, null, null).getEnabledRentalStateFilterValues().isEmpty())
    }
}
