package com.syvafen.android.domain.search.helper

import android.content.res.Resources
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** Places the search's map/list switch above what is shown under it (the picks button). */
object ExtendedFabHelper {
    /** Bottom margin: the default margin plus the given extra height in pixels. */
    @JvmStatic
    fun setMarginBottom(resources: Resources, extendedFab: ExtendedFloatingActionButton, marginBottom: Int) {
        val params = extendedFab.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val bottom = resources.getDimensionPixelSize(R.dimen.search_fab_margin_bottom) + marginBottom
        if (params.bottomMargin == bottom) return
        params.bottomMargin = bottom
        extendedFab.layoutParams = params
    }
}
