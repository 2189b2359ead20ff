/*
 * Shows a full-screen review of one captured inspection photo: a top bar with a close action, the
 * car angle diagram above the photo, and a footer that lets the user retake or keep it.
 * FullScreenPhotoReviewScreen passes its three callbacks to the private TopBar and Footer pieces.
 * It passes the same stepConfig to CarPov and Picture, so the angle overlay and the photo come
 * from one step. The screen holds no state of its own, and what happens on close, retake or keep
 * is left to the caller.
 */
package com.syvafen.android.presentation.rental.agreement.common.photo.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import java.io.File

/**
 * The scaffold keeps the buttons pinned at the bottom. The content column stacks the angle
 * diagram, fixed at SIZE_400 and centred, over the picture, which fills the space that remains.
 */
@Composable
fun FullScreenPhotoReviewScreen(
    onTopBarNavigationClick: () -> Unit,
    stepConfig: InspectionStepConfig,
    onRetakePhotoClick: (InspectionStepConfig) -> Unit,
    onKeepPhotoClick: () -> Unit,
) {
    CobaltTheme {
        StickyFooterScaffold(
            topBar = { TopBar(onNavigationClick = onTopBarNavigationClick) },
            footer = {
                Footer(
                    stepConfig = stepConfig,
                    onRetakePhotoClick = onRetakePhotoClick,
                    onKeepPhotoClick = onKeepPhotoClick
                )
            }
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                CarPov(
                    modifier = Modifier
                        .size(Dimens.Grid.SIZE_400)
                        .align(Alignment.CenterHorizontally),
                    config = stepConfig
                )
                Picture(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = Dimens.Spacing.SIZE_400,
                            vertical = Dimens.Spacing.SIZE_200
                        ),
                    file = stepConfig.file
                )
            }
        }
    }
}

@Composable
private fun CarPov(modifier: Modifier = Modifier, config: InspectionStepConfig) {
    // With a null angleResId nothing is emitted, not even the Box. The diagram's SIZE_400 slot
    // then vanishes and the photo moves up to the top of the column.
    if (config.angleResId != null) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(R.drawable.ic_camera_car),
                modifier = Modifier.align(Alignment.Center),
                contentDescription = null
            )
            // Drawn after the generic car image so the angle overlay lies on top of it. Both
            // images are centred in the same Box, so they line up.
            Image(
                painter = painterResource(config.angleResId),
                modifier = Modifier.align(Alignment.Center),
                contentDescription = null
            )
        }
    }
}

@Composable
private fun Picture(modifier: Modifier = Modifier, file: File) {
    // The drawable is fetched from the current context on every recomposition. It is wrapped in a
    // painter and used as both placeholder and error, so the placeholder car shows while the file
    // loads and stays if loading fails.
    val carDrawable = ContextCompat.getDrawable(LocalContext.current, R.drawable.placeholder_car)
    val carPainter = rememberAsyncImagePainter(carDrawable)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Coil loads the File asynchronously. The clip is applied before the preview background,
        // so that neutral fill also gets the rounded corners.
        Image(
            painter = rememberAsyncImagePainter(
                model = file,
                placeholder = carPainter,
                error = carPainter
            ),
            modifier = Modifier
                .clip(RoundedCornerShape(Dimens.CORNER_RADIUS_100))
                // In previews the image can't load, so show a neutral background instead
                .ifThen(LocalInspectionMode.current) {
                    background(CobaltTheme.colors.backgroundNeutral)
                }
                .align(Alignment.Center),
            contentDescription = null
        )
    }
}

@Composable
private fun TopBar(onNavigationClick: () -> Unit) {
    // Only the navigation slot is configured, as a CLOSE icon, and tapping it calls the caller's
    // callback directly.
    ExtendedTopAppBar(
        configuration = ExtendedTopAppBarConfiguration()
            .navigation(
                type = NavigationType.CLOSE, onClick = onNavigationClick
            )
    )
}

@Composable
private fun Footer(
    stepConfig: InspectionStepConfig,
    onRetakePhotoClick: (InspectionStepConfig) -> Unit,
    onKeepPhotoClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        horizontalAlignment = Alignment.Start
    ) {
        // Retake hands back the same stepConfig it was built with, so the caller knows which
        // inspection step to reshoot. Keep carries no argument.
        SecondaryButton(
            modifier = Modifier.fillMaxWidth(),
            iconResId = R.drawable.ic_cobalt_camera,
            text = stringResource(
                id = R.string.exterior_inspection_check_car_pictures_review_retake_picture
            ),
            onClick = {
                onRetakePhotoClick(stepConfig)
            }
        )
        // Sits below the retake button in the footer column, separated by SIZE_100, and both
        // stretch to full width.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                id = R.string.exterior_inspection_check_car_pictures_review_keep_picture
            ),
            onClick = onKeepPhotoClick
        )
    }
}
