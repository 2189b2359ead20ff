/*
 * Draws a row of equal circular dots, one per page, in two colours passed by the caller rather
 * than read from the theme, so each screen can pick its own pair.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * One dot per page; the dot of [page] is filled with [fillSecondary], the others with
 * [fillSubdued].
 */
@Composable
fun HorizontalPagerIndicator(
    modifier: Modifier = Modifier,
    page: Int,
    pageCount: Int,
    fillSecondary: Color,
    fillSubdued: Color,
) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_50)) {
        // A pageCount of zero or less draws no dots. A page outside 0 until pageCount leaves every
        // dot subdued; for example, page 3 with pageCount 3.
        repeat(pageCount) { index ->
            Box(
                modifier = Modifier
                    .size(Dimens.Spacing.SIZE_100)
                    .background(if (index == page) fillSecondary else fillSubdued, CircleShape),
            )
        }
    }
}
