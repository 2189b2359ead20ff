/*
 * Draws a vertical fuel gauge as equal rounded bars with fixed gaps, filled from the bottom up to
 * the left and right percentages in each handle's gaugeEndingColor. Each percentage becomes a
 * fractional count of filled sections. Every section gets its background bar and then its partial
 * fills. The filled heights plus the gaps they span are summed and reported through onOffset, in
 * pixels from the bottom, on every draw pass.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun FuelGaugeBar(
    modifier: Modifier = Modifier,
    leftValuePercent: Int?,
    rightValuePercent: Int?,
    configuration: FuelGaugeConfiguration,
    onOffset: (Float, Float) -> Unit
) {
    val rightHandleConfiguration = configuration.rightHandleConfiguration
    val leftHandleConfiguration = configuration.leftHandleConfiguration
    val rightHandleColor = rightHandleConfiguration?.gaugeEndingColor ?: leftHandleConfiguration?.gaugeEndingColor
    val leftHandleColor = leftHandleConfiguration?.gaugeEndingColor

    val bodyColor = CobaltTheme.colors.backgroundNeutral
    val sectionCount = configuration.sectionCount

    // Flipped vertically so that the sections are drawn from the bottom up
    Canvas(modifier = modifier
        .scale(1f, -1f)
        .fillMaxHeight()
    ) {
        val canvasWidth = size.width
        val canvasHeight = size.height

        // With zero height the section height below would turn negative, so drawing and the
        // onOffset report are both skipped.
        if (canvasHeight == 0f) return@Canvas

        val spaceBetweenSections = Dimens.Spacing.SIZE_150.toPx()
        val strokeWidth = Dimens.Spacing.SIZE_100.toPx()
        // Splits the height so that n bars and n - 1 gaps fill it exactly: height 400, 4 sections
        // and a 10 px gap give 100 - 10 + 2.5 = 92.5, and 4 × 92.5 + 3 × 10 = 400.
        val sectionHeight =
            canvasHeight / (sectionCount) - spaceBetweenSections + spaceBetweenSections / (sectionCount)

        // Maps a percentage to a fractional number of filled sections, so 50% of 4 gives 2.0; a
        // null percentage stays null and draws no fill.
        val convertedRightValue: Float? =
            rightValuePercent?.toFloat()?.times((sectionCount))?.div(100)
        val convertedLeftValue: Float? =
            leftValuePercent?.toFloat()?.times((sectionCount))?.div(100)

        val numberOfSpaceLeft = convertedLeftValue.computeNumberOfSpaceBetweenSections()
        val numberOfSpaceRight = convertedRightValue.computeNumberOfSpaceBetweenSections()

        // Starts from the gap total and adds each section's fill, so 50% above ends at 15 + 92.5 +
        // 92.5 = 200, half of the 400 height.
        var leftValueHeight: Float = numberOfSpaceLeft * spaceBetweenSections
        var rightValueHeight: Float = numberOfSpaceRight * spaceBetweenSections

        // Because of the flip, section i starts at i × (sectionHeight + gap) measured from the
        // bottom.
        for (section in 0 until (sectionCount)) {
            val adjustedSectionHeight = sectionHeight + spaceBetweenSections
            val currentSectionHeight = adjustedSectionHeight * section
            drawLine(
                color = bodyColor,
                start = Offset(
                    x = canvasWidth / 2,
                    y = currentSectionHeight,
                ),
                end = Offset(
                    x = canvasWidth / 2,
                    y = currentSectionHeight + sectionHeight
                ),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            // Fills only sections whose index is below the filled count: a full bar for each whole
            // section and a fraction for the last one.
            if (leftHandleConfiguration != null) {
                convertedLeftValue?.let { filledSections ->
                    if (filledSections <= 0) return@let
                    if (filledSections <= section) return@let
                    val color = leftHandleColor ?: return@let
                    val barTopHeight =
                        computeSectionHeightForValue(filledSections, section, sectionHeight)
                    leftValueHeight += barTopHeight
                    drawLine(
                        color = color,
                        start = Offset(
                            x = canvasWidth / 2,
                            y = currentSectionHeight
                        ),
                        end = Offset(
                            x = canvasWidth / 2,
                            y = currentSectionHeight + barTopHeight
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round,
                    )
                }
            }
            // Drawn after the left fill at the same x, so where both cover a section the right
            // colour shows.
            if (rightHandleConfiguration != null) {
                convertedRightValue?.let { filledSections ->
                    if (filledSections <= 0) return@let
                    if (filledSections <= section) return@let
                    val color = rightHandleColor ?: return@let
                    val topHeight =
                        computeSectionHeightForValue(filledSections, section, sectionHeight)
                    rightValueHeight += topHeight
                    drawLine(
                        color = color,
                        start = Offset(
                            x = canvasWidth / 2,
                            y = currentSectionHeight,
                        ),
                        end = Offset(
                            x = canvasWidth / 2,
                            y = currentSectionHeight + topHeight
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
        // Runs inside the draw scope, so it fires on every redraw, not only when the percentages
        // change.
        onOffset(leftValueHeight, rightValueHeight)
    }
}

/**
 * For a whole number it subtracts 0.5, otherwise it drops the fractional part held in floor: 2.0
 * gives 1.5, 2.3 gives 2.0, and null gives 0.
 */
private fun Float?.computeNumberOfSpaceBetweenSections(): Float {
    return this?.let {
        val floor = it.rem(1)
        if (floor == 0f) {
            it - 0.5f
        } else {
            it - floor.toFloat()
        }
    } ?: 0f
}

/**
 * Takes the part of value above this section index, scaled to one bar and clamped between 0 and a
 * full bar; value 2.3 in section 2 gives 0.3 × sectionHeight.
 */
private fun computeSectionHeightForValue(value: Float, section: Int, sectionHeight: Float): Float {
    return (value - section).times(sectionHeight).coerceIn(0f, sectionHeight)
}
