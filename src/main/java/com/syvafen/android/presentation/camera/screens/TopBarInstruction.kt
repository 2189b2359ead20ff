/*
 * Renders the instruction strip shown above the camera preview, and works out how tall it may be.
 * The public TopBarInstruction picks one of two private layouts based on which arguments are
 * non-null. One layout puts an angle image beside an example image with a label over it; the other
 * centers an optional icon above a title, and with neither set nothing is drawn. The example
 * layout keeps two remembered states, the example image's layout coordinates and the label's
 * measured size, which layout callbacks write and which are read back to size and place the label.
 * computeTopBarMaxHeight gives callers the height left once a 3:4 capture preview is taken off.
 */
package com.syvafen.android.presentation.camera.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import kotlin.math.min

/**
 * Splits the row width equally between the angle image and the example image, both scaled with
 * ContentScale.Fit, and lays an uppercased label over the example.
 */
@Composable
private fun AngleExampleTopBarInstruction(
    modifier: Modifier = Modifier,
    @DrawableRes exampleResId: Int,
    @DrawableRes angleResId: Int,
) {
    val density = LocalDensity.current
    // Label size in px as reported by onSizeChanged. It starts at zero, so the first placement
    // offsets the label as if it had no height, and the corrected offset follows once the size is
    // written.
    val textMeasuredSize = remember { mutableStateOf(IntSize(0, 0)) }
    // Layout coordinates of the example image's box, null until it is first positioned. While
    // null, the label gets zero width and a zero offset.
    val imageCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }

    // Serves both as the row padding and as the gap kept between the label and the bottom of the
    // example image.
    val sectionPadding = Dimens.Spacing.SIZE_50

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(sectionPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Image(
            painter = painterResource(angleResId),
            contentDescription = null,
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentScale = ContentScale.Fit,
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            val exampleImagePainter = painterResource(exampleResId)
            // Keyed on the state holder, which remember keeps stable, so the same callback
            // instance is reused across recompositions.
            val onImageMeasured = remember(imageCoordinates) {
                { coordinates: LayoutCoordinates ->
                    imageCoordinates.value = coordinates
                }
            }
            Image(
                painter = exampleImagePainter,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned(onImageMeasured),
                contentScale = ContentScale.Fit,
            )
            val exampleText = stringResource(R.string.exterior_inspection_checks_overlay_example_picture).uppercase()
            val textColor = CobaltTheme.colors.textInfo
            val backgroundColor = CobaltTheme.colors.backgroundInfo
            val textStyle = CobaltTheme.typography.bodySmall

            // Width actually drawn by the example image once scaled with ContentScale.Fit
            val calculateImageContentWidth = imageCoordinates.value?.let { coordinates ->
                val scale = min(
                    coordinates.size.width / exampleImagePainter.intrinsicSize.width,
                    coordinates.size.height / exampleImagePainter.intrinsicSize.height,
                )
                // The scale is the smaller of the two box-to-intrinsic ratios, matching Fit. For
                // example, a 600x400 px box and an 800x400 image give min(0.75, 1.0) = 0.75, so
                // the drawn width is 600 px, which is then converted to dp for the width modifier.
                density.run { (exampleImagePainter.intrinsicSize.width * scale).toDp() }
            } ?: 0.dp

            val textAdditionalMargin = sectionPadding

            // The width follows the drawn image content rather than the whole box, so the label
            // background spans only the visible picture, and TopCenter centers it horizontally
            // over it.
            Text(
                text = exampleText,
                modifier = Modifier
                    .width(calculateImageContentWidth)
                    .align(Alignment.TopCenter)
                    .offset {
                        // Pins the label just above the bottom edge of the example image
                        imageCoordinates.value?.let { coordinates ->
                            val coordinatesY = coordinates.size.height
                            // The label's y offset is the example image's bottom edge within the
                            // box minus the measured label height and the section padding.
                            // For example, an image 300 px tall with a 40 px label
                            // and 16 px padding gives 300 - 40 - 16 = 244.
                            IntOffset(
                                x = 0,
                                y = coordinatesY.toInt() -
                                    textMeasuredSize.value.height -
                                    textAdditionalMargin.toPx().toInt(),
                            )
                        } ?: IntOffset(0, 0)
                    }
                    .wrapContentHeight()
                    .onSizeChanged { size ->
                        textMeasuredSize.value = size
                    }
                    .background(backgroundColor),
                color = textColor,
                textAlign = TextAlign.Center,
                style = textStyle,
            )
        }
    }
}

/**
 * Returns the vertical space left for the top bar: the available height minus the height of the
 * 3:4 capture preview and a fixed grid margin. For example, 800 dp available with a 360 dp wide
 * preview gives 800 - 480 = 320 dp before the margin is subtracted. The result is not clamped, so
 * a tall enough preview makes it negative.
 */
fun computeTopBarMaxHeight(availableHeight: Dp, previewWidth: Dp): Dp {
    // If either value is zero, as before the layout has been measured, the height falls back to
    // the fixed Dimens.Grid.SIZE_900.
    if (availableHeight != 0.dp && previewWidth != 0.dp) {
        // Captured image has a 3:4 (width:height) ratio
        val captureImageHeight = previewWidth * (4f / 3f)

        return availableHeight - captureImageHeight - Dimens.Grid.SIZE_600
    }
    return Dimens.Grid.SIZE_900
}

/**
 * Both image ids must be set to get the example layout, which then ignores the title and the
 * instruction drawable. Otherwise a non-null title selects the text layout, and with neither
 * nothing is emitted.
 */
@Composable
fun TopBarInstruction(
    modifier: Modifier = Modifier,
    @DrawableRes exampleResId: Int? = null,
    @DrawableRes angleResId: Int? = null,
    @DrawableRes topInstructionDrawableResId: Int? = null,
    topInstructionTitle: String? = null,
) {
    if (angleResId != null && exampleResId != null) {
        AngleExampleTopBarInstruction(
            modifier = modifier,
            exampleResId = exampleResId,
            angleResId = angleResId,
        )
    } else if (topInstructionTitle != null) {
        TextTopBarInstruction(
            modifier = modifier,
            title = topInstructionTitle,
            drawableResId = topInstructionDrawableResId,
        )
    }
}

@Composable
private fun TextTopBarInstruction(
    modifier: Modifier,
    title: String,
    @DrawableRes drawableResId: Int?,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_50),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon and its spacer appear only when a drawable is given, so a title on its own is
        // centered by itself.
        if (drawableResId != null) {
            Icon(
                painter = painterResource(drawableResId),
                contentDescription = null,
                tint = Color.White,
            )
            Spacer(Modifier.height(Dimens.Spacing.SIZE_100))
        }
        Text(
            text = title,
            color = Color.White,
            style = CobaltTheme.typography.titleMedium,
        )
    }
}
