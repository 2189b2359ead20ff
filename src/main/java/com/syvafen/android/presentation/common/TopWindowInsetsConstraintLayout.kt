/*
 * Moves the search bar below the system top inset and sizes the bar's background to cover the
 * inset, the margins and the bar. Each inset dispatch records the inset height. Before the next
 * draw, the inset is added to the bar's original top margin and the background height is
 * recomputed.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.WindowInsetsCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.search.view.SearchBarView
import com.raltatia.cobalt.presentation.view.ext.bind

class TopWindowInsetsConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val searchBarView by bind<SearchBarView>(R.id.map_search_bar)
    private val backgroundSearchBar by bind<View>(R.id.background_search_bar)

    /**
     * Top system window inset in pixels from the latest dispatch.
     */
    var insetPadding = 0

    /**
     * -1 means the original margin hasn't been captured yet. Keeping the first value stops
     * repeated dispatches from stacking the inset.
     */
    private var defaultSearchBarMarginTop = -1

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        insetPadding = insetsCompat.systemWindowInsetTop

        // Runs in the pre-draw pass, after layout, so the search bar's measuredHeight is set when
        // it is used below.
        OneShotPreDrawListener.add(this) {
            // remember the search bar's original top margin the first time only
            if (defaultSearchBarMarginTop == -1) {
                defaultSearchBarMarginTop = (searchBarView.layoutParams as LayoutParams).topMargin
            }

            (searchBarView.layoutParams as LayoutParams).apply {
                setMargins(
                    leftMargin,
                    defaultSearchBarMarginTop + insetPadding,
                    rightMargin,
                    bottomMargin
                )
            }.also {
                searchBarView.layoutParams = it
            }

            backgroundSearchBar.layoutParams = LayoutParams(backgroundSearchBar.layoutParams).apply {
                // For example, a measured height of 48, top margin 16, bottom margin 8 and inset
                // 24 give a height of 96.
                height = searchBarView.measuredHeight + defaultSearchBarMarginTop +
                    (searchBarView.layoutParams as LayoutParams).bottomMargin + insetPadding
            }
        }
        return insets
    }
}
