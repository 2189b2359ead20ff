/*
 * Draws a fixed-size outlined box that shows the given plate text in a shaded band along its top
 * edge, with a divider line beneath it.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.dpToSp

@Composable
fun CarPlateSquare(modifier: Modifier = Modifier, carPlate: String) {
    // One shape drives both clip and border, so the shaded text band is cut to the same rounded
    // corners that the outline draws.
    val shape = RoundedCornerShape(Dimens.Spacing.SIZE_100)

    // The caller's modifier comes first, then the 150 by 93 dp size, clip, border and transparent
    // fill; with Top arrangement the text and divider stack at the top, leaving the rest of the
    // box empty.
    Column(
        modifier = modifier
            .width(150.dp)
            .height(93.dp)
            .clip(shape)
            .border(
                width = Dimens.STROKE_200,
                color = CobaltTheme.colors.fillSecondary,
                shape = shape,
            )
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Full width with background set before padding shades the whole band edge to edge,
        // padding included.
        Text(
            text = carPlate,
            modifier = Modifier
                .fillMaxWidth()
                .background(CobaltTheme.colors.backgroundNeutral)
                .padding(Dimens.Spacing.SIZE_25),
            color = CobaltTheme.colors.textBase,
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.titleLarge.copy(fontSize = 18.dp.dpToSp())
        )

        // Matching the border's color and thickness makes the divider look like part of the
        // outline.
        Divider(
            color = CobaltTheme.colors.fillSecondary,
            thickness = Dimens.STROKE_200
        )
    }
}
