/*
 * Turns a page position and a page count into a navigation bar: the position decides whether each
 * arrow button is enabled and how it is tinted, and the dot row between them marks that position.
 * The bar keeps no state of its own. The caller must change currentPagePosition in onBackClick and
 * onForwardClick for the buttons and dots to move.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.composable.internal.HorizontalPagerIndicator
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * Moves through pages one at a time: a back button (off on the first page), the page dots and a
 * forward button (off on the last page).
 */
@Composable
fun PageControl(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    pageCount: Int,
    currentPagePosition: Int,
    onBackClick: () -> Unit,
    onForwardClick: () -> Unit,
) {
    // SpaceBetween pins the arrows to the two edges and leaves the dots between them.
    // contentPadding is applied inside the full width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(contentPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val canGoBack = currentPagePosition > 0
        // With pageCount 3, position 2 gives 2 < 2, false, so forward is off on the last page.
        // With pageCount 0 or 1, both flags are false at position 0.
        val canGoForward = currentPagePosition < pageCount - 1
        // enabled blocks the click, but the icon's colour is set explicitly, so the tint below has
        // to follow the same flag by hand.
        IconButton(onClick = onBackClick, enabled = canGoBack) {
            Icon(
                painter = painterResource(R.drawable.ic_cobalt_arrow_left),
                contentDescription = null,
                tint = if (canGoBack) CobaltTheme.colors.iconAccent else CobaltTheme.colors.iconDisabled,
            )
        }
        // The indicator highlights the dot whose index equals the position; a position outside 0
        // until pageCount highlights none.
        HorizontalPagerIndicator(
            page = currentPagePosition,
            pageCount = pageCount,
            fillSecondary = CobaltTheme.colors.fillSecondary,
            fillSubdued = CobaltTheme.colors.fillSubdued,
        )
        IconButton(onClick = onForwardClick, enabled = canGoForward) {
            Icon(
                painter = painterResource(R.drawable.ic_cobalt_arrow_right),
                contentDescription = null,
                tint = if (canGoForward) CobaltTheme.colors.iconAccent else CobaltTheme.colors.iconDisabled,
            )
        }
    }
}
