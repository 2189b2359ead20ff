package com.syvafen.android.domain.search.helper

import android.view.View
import com.syvafen.android.domain.search.ViewsStates
import com.syvafen.android.domain.search.state.MapViewMode
import com.syvafen.android.domain.search.state.ViewMode

/**
 * Whether the home page sheet shows over the search: never in owner mode or once removed (no
 * sheet state), never over the list, and not while the map's mini preview is open.
 */
object HomePageHelper {
    @JvmStatic
    fun getVisibility(viewsStates: ViewsStates): Int = when {
        viewsStates.isOwnerMode -> View.GONE
        viewsStates.homePageState == null -> View.GONE
        viewsStates.viewMode == ViewMode.LIST -> View.GONE
        viewsStates.mapViewMode == MapViewMode.MINI_PREVIEW_SHOWN -> View.GONE
        else -> View.VISIBLE
    }
}
