/*
 * Draws a full-width tappable tooltip: a small triangular pointer centred above a rounded bar
 * holding a refresh icon and caller-supplied text. The pointer and the bar use the same background
 * colour, so they read as one shape. Taps anywhere on the bar go to onClick. The pointer's outline
 * comes from TriangleShape at the bottom of the file.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The default padding has no top value, so the pointer sits directly against whatever is laid out
 * above the tooltip.
 */
@Composable
fun ActionTooltip(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        start = Dimens.Spacing.SIZE_200,
        end = Dimens.Spacing.SIZE_200,
        bottom = Dimens.Spacing.SIZE_100,
    ),
    text: String,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip comes before the background, so colour is painted only inside the triangle. In
        // the other order the whole rectangle would be filled.
        Box(
            modifier = Modifier
                .clip(TriangleShape)
                .height(Dimens.Spacing.SIZE_150)
                .width(Dimens.Spacing.SIZE_300)
                .background(CobaltTheme.colors.backgroundAccentAlt),
        )
        // Clipping before clickable keeps the touch ripple inside the rounded corners. Putting
        // clickable before padding makes the padded area part of the tap target too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Dimens.CORNER_RADIUS_150))
                .clickable(onClick = onClick)
                .background(CobaltTheme.colors.backgroundAccentAlt)
                .padding(Dimens.Spacing.SIZE_200),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The null description makes accessibility services skip the icon, leaving the text to
            // describe the action.
            Icon(
                painter = painterResource(R.drawable.ic_cobalt_refresh),
                contentDescription = null,
                modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100),
                tint = CobaltTheme.colors.iconAccentAlt,
            )
            Text(
                text = text,
                color = CobaltTheme.colors.textAccentAlt,
                style = CobaltTheme.typography.labelMedium,
            )
        }
    }
}

// Upward-pointing arrow drawn above the tooltip body
private val TriangleShape = GenericShape { size, _ ->
    moveTo(size.width / 2f, 0f)
    // The path runs from the top-centre apex to the bottom-right corner, then to bottom-left. For
    // a 30×15 box that gives (15,0), (30,15), (0,15).
    lineTo(size.width, size.height)
    // No explicit close is needed, because filling the path joins the last point back to the apex.
    lineTo(0f, size.height)
}
