/*
 * Shows a list of TagItem values as a horizontally scrolling row of Cobalt Tag composables inside
 * a ComposeView, and collapses that view when there is nothing to show.
 */
package com.syvafen.android.presentation.car.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.composable.Tag
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/** Horizontal row of Cobalt tags, hidden when there are no tags. */
object CarTagRow {

    /**
     * Null or empty tags set the view to GONE and skip setContent. Otherwise the view is made
     * visible and its content is replaced with the themed row. A null view turns each step into a
     * no-op.
     */
    fun bindTags(view: ComposeView?, tags: List<TagItem>?) {
        if (tags.isNullOrEmpty()) {
            view?.visibility = android.view.View.GONE
            return
        }
        view?.visibility = android.view.View.VISIBLE
        view?.setContent {
            CobaltTheme {
                CarTagRow(tags)
            }
        }
    }

    @Composable
    fun CarTagRow(tagItems: List<TagItem>) {
        // Every tag after the first is separated from the previous one by the SIZE_100 spacing.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        ) {
            items(tagItems) { tag ->
                Tag(tagItem = tag)
            }
        }
    }
}
