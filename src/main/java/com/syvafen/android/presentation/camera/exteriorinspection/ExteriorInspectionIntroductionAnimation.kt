/*
 * Shows an intro screen for the exterior inspection with a looping image. The upper half has a
 * title and an image that steps through CameraActivity.ANGLES every 750 ms. The bottom has a
 * second instruction and a button that hands control back through onDismissInstructions. A
 * remembered index is advanced by a coroutine effect, and derivedStateOf maps it to the drawable
 * id, so each step recomposes only what reads imageResId.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.CameraActivity
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import kotlinx.coroutines.delay

@Composable
fun ExteriorInspectionIntroductionAnimation(onDismissInstructions: () -> Unit) {

    var imageAngleIndex by remember { mutableStateOf(0) }
    // Each ANGLES entry is passed to painterResource, so it is used as a drawable resource id.
    val imageResId by remember { derivedStateOf {
        CameraActivity.ANGLES[imageAngleIndex]
    } }

    // Keyed on Unit, this starts once when the screen enters composition. It is cancelled when the
    // screen leaves, which ends the endless loop at its next delay.
    LaunchedEffect(Unit) {
        delay(750)
        while(true) {
            // Wraps around after the last entry: with three angles the index runs 0, 1, 2, 0, 1
            // and so on.
            imageAngleIndex = if (imageAngleIndex >= CameraActivity.ANGLES.size - 1) 0 else imageAngleIndex + 1
            delay(750)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CobaltTheme.colors.backgroundSecondary)
            .padding(Dimens.Spacing.SIZE_200),
        contentAlignment = Alignment.Center
    ) {
        // Limited to half the screen height, so the column pinned to its bottom ends just above
        // the vertical middle.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxHeight(0.5f),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.spacedBy(Dimens.Grid.SIZE_150),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.exterior_inspection_check_car_pictures_instruction_1),
                    style = CobaltTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                // The null description marks the image as decorative for accessibility services.
                Image(
                    painter = painterResource(imageResId),
                    contentDescription = null
                )
            }
        }
        // Aligned to the outer box's bottom, inside its padding, so the button stays at the foot
        // of the screen.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(Dimens.Grid.SIZE_150),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.exterior_inspection_check_car_pictures_instruction_2),
                style = CobaltTheme.typography.labelMedium,
                textAlign = TextAlign.Center
            )
            PrimaryButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("PRIMARY_BUTTON"),
                text = stringResource(R.string.shared_next),
                onClick = onDismissInstructions
            )
        }
    }
}
