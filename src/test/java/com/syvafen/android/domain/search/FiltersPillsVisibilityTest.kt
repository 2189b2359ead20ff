/*
 * Each test builds a ViewsStates through states() and checks what
 * FiltersPillsController.getVisibility returns for it: null while the home page's bottom sheet is
 * dragging or settling, otherwise View.VISIBLE or View.GONE. On the map the sheet's state decides,
 * whatever the mini preview shows: half-expanded or no state at all shows the pills, while
 * expanded or collapsed hides them. In the list, the header's mode decides instead.
 */
package com.syvafen.android.domain.search

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syvafen.android.domain.search.state.ListViewMode
import com.syvafen.android.domain.search.state.MapViewMode
import com.syvafen.android.domain.search.state.ViewMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

// The filter pills' visibility rule over the search's view states (no view attached: the states
// only hold values).
class FiltersPillsVisibilityTest {

    /**
     * The defaults (mini preview hidden, header shown) let each test name only the mode it varies.
     */
    private fun states(viewMode: ViewMode, homePageState: Int?, mapViewMode: MapViewMode = MapViewMode.MINI_PREVIEW_HIDDEN,
                       listViewMode: ListViewMode = ListViewMode.HEADER_SHOWN) = ViewsStates().apply {
        setViewMode(viewMode)
        setMapViewMode(mapViewMode)
        setListViewMode(listViewMode)
        setHomePageState(homePageState)
    }

    @Test
    fun movingHomePageLeavesThePillsAsTheyAre() {
        // Null means the pills' current visibility is left untouched, not hidden.
        assertNull(FiltersPillsController.getVisibility(states(ViewMode.MAP, BottomSheetBehavior.STATE_DRAGGING)))
        assertNull(FiltersPillsController.getVisibility(states(ViewMode.LIST, BottomSheetBehavior.STATE_SETTLING)))
    }

    @Test
    fun onTheMapTheHomePageStateWinsOverTheMiniPreview() {
        assertEquals(View.VISIBLE, FiltersPillsController.getVisibility(
            states(ViewMode.MAP, BottomSheetBehavior.STATE_HALF_EXPANDED, MapViewMode.MINI_PREVIEW_SHOWN)))
        assertEquals(View.GONE, FiltersPillsController.getVisibility(
            states(ViewMode.MAP, BottomSheetBehavior.STATE_EXPANDED, MapViewMode.MINI_PREVIEW_HIDDEN)))
        assertEquals(View.GONE, FiltersPillsController.getVisibility(
            states(ViewMode.MAP, BottomSheetBehavior.STATE_COLLAPSED, MapViewMode.MINI_PREVIEW_SHOWN)))
        // A null home page state, as before the sheet reports any state, still shows the pills on
        // the map.
        assertEquals(View.VISIBLE, FiltersPillsController.getVisibility(states(ViewMode.MAP, null)))
    }

    @Test
    fun inTheListThePillsFollowTheHeader() {
        assertEquals(View.GONE, FiltersPillsController.getVisibility(
            states(ViewMode.LIST, BottomSheetBehavior.STATE_EXPANDED, listViewMode = ListViewMode.HEADER_HIDDEN)))
        assertEquals(View.VISIBLE, FiltersPillsController.getVisibility(
            states(ViewMode.LIST, BottomSheetBehavior.STATE_EXPANDED, listViewMode = ListViewMode.HEADER_SHOWN)))
    }
}
