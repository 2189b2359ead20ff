/*
 * Draws a full-size black bar with a circular shutter button centred in it. BottomBarCapture picks
 * between a disabled drawing, which has no click handler, and CaptureButton, which tracks its own
 * press state and switches between a normal and a pressed drawing. Every drawing stacks an outer
 * circle in the shutter outer colour under an inner circle inset by padding, so the states differ
 * only in that inset and the inner colour.
 */
package com.syvafen.android.presentation.camera.screens

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
private fun CaptureButton(onCaptureClick: () -> Unit) {
    // Remembered so the same source survives recomposition; clickable feeds press events into it
    // and the line below reads them back.
    val interactionSource = remember { MutableInteractionSource() }
    // Turns true while a pointer is held on the button, and the change recomposes the Box to swap
    // the drawing.
    val isPressed by interactionSource.collectIsPressedAsState()

    Box(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onCaptureClick,
            )
            .testTag("CAPTURE_BUTTON"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Pressed and normal share colours; pressed insets the inner circle by SIZE_200 instead of
        // SIZE_100, so the inner disc visibly shrinks while held.
        if (isPressed) {
            CaptureButtonPressed()
        } else {
            CaptureButtonNormal()
        }
    }
}

@Composable
fun BottomBarCapture(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCaptureClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // A disabled bar has no clickable modifier at all, so taps do nothing and onCaptureClick
        // is never called.
        if (!enabled) {
            CaptureButtonDisabled()
        } else {
            CaptureButton(onCaptureClick = onCaptureClick)
        }
    }
}

@Composable
private fun CaptureButtonDisabled() {
    Box(
        modifier = Modifier
            .size(Dimens.Grid.SIZE_450)
            .background(
                color = colorResource(id = R.color.camera_shutter_outer_color),
                shape = androidx.compose.foundation.shape.CircleShape,
            ),
    ) {
        // Uses the same SIZE_200 inset as the pressed state, so only the disabled inner colour
        // sets it apart.
        Box(
            modifier = Modifier
                .size(Dimens.Grid.SIZE_450)
                .padding(Dimens.Spacing.SIZE_200)
                .background(
                    colorResource(id = R.color.camera_shutter_inner_color_disabled),
                    shape = androidx.compose.foundation.shape.CircleShape,
                ),
        )
    }
}

@Composable
private fun CaptureButtonNormal() {
    Box(
        modifier = Modifier
            .size(Dimens.Grid.SIZE_450)
            .background(
                color = colorResource(id = R.color.camera_shutter_outer_color),
                shape = androidx.compose.foundation.shape.CircleShape,
            ),
    ) {
        // Padding comes after size, so the background fills only the inset area, giving an inner
        // circle of diameter SIZE_450 minus twice SIZE_100.
        Box(
            modifier = Modifier
                .size(Dimens.Grid.SIZE_450)
                .padding(Dimens.Spacing.SIZE_100)
                .background(
                    colorResource(id = R.color.camera_shutter_inner_color),
                    shape = androidx.compose.foundation.shape.CircleShape,
                ),
        )
    }
}

@Composable
private fun CaptureButtonPressed() {
    Box(
        modifier = Modifier
            .size(Dimens.Grid.SIZE_450)
            .background(
                color = colorResource(id = R.color.camera_shutter_outer_color),
                shape = androidx.compose.foundation.shape.CircleShape,
            ),
    ) {
        // With SIZE_200 padding the inner diameter is SIZE_450 minus twice SIZE_200, leaving a
        // wider outer ring than in the normal state.
        Box(
            modifier = Modifier
                .size(Dimens.Grid.SIZE_450)
                .padding(Dimens.Spacing.SIZE_200)
                .background(
                    colorResource(id = R.color.camera_shutter_inner_color),
                    shape = androidx.compose.foundation.shape.CircleShape,
                ),
        )
    }
}
