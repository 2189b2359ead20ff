package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Composable function for a linear progress bar.
 *
 * The linear loading bar is a visual representation indicating the progress of a task or process.
 * It includes a background track and a filled progress track that dynamically represents
 * the current progress.
 *
 * @param modifier modifier to be applied to the layout.
 * @param progress A float value representing the progress to be displayed on the progress indicator.
 * Should be a value between 0.0 to 1.0 (both inclusive).
 * @param backgroundColor A [Color] instance that represents the background color of the progress bar.
 * By default, it uses a subdued fill color from the theme.
 * @param foregroundColor A [Color] instance that represents the color of the progressing part of the bar.
 * By default, it uses a secondary fill color from the theme.
 */
@Composable
internal fun ProgressBar(
    modifier: Modifier = Modifier,
    progress: Float,
    backgroundColor: Color = CobaltTheme.colors.fillSubdued,
    foregroundColor: Color = CobaltTheme.colors.fillSecondary
) {
    // The first composition shows progress without animating. Each later change animates from the
    // current on-screen value, taking 1000ms after a 40ms delay.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 40,
            easing = LinearOutSlowInEasing
        ), label = "ProgressBar"
    )

    // The alpha of 0.2 replaces any alpha already in backgroundColor.
    Box(
        modifier = modifier
            .height(ProgressIndicatorDefaults.StrokeWidth)
            .fillMaxWidth()
            .background(
                color = backgroundColor.copy(alpha = 0.2f),
                shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
            )
    ) {
        // The fill width is a fraction of the track width, so a progress of 0.25 on a 200dp track
        // fills 50dp. It shares the track's height and corner radius so the ends line up.
        Box(
            modifier = Modifier
                .height(ProgressIndicatorDefaults.StrokeWidth)
                .fillMaxWidth(animatedProgress)
                .background(
                    color = foregroundColor,
                    shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
                )
        )
    }
}

/**
 * Composable function for a circular loading indicator.
 *
 * A circular progress bar is usually used to indicate the loading or buffering state
 * of an operation in your UI. It supports both determinate and indeterminate states.
 *
 * @param modifier The modifier to be applied to the Circular Progress.
 * @param progress The progress of this progress indicator, where 0.0 represents no progress and 1.0 represents
 * full progress. If [progress] is `null` then this progress indicator will be indeterminate, indicating
 * that progress is being made but that the amount of progress made is unknown.
 */
@Composable
internal fun CircularProgress(
    modifier: Modifier = Modifier,
    progress: Float? = null
) {
    // The animation state exists only while progress is non-null. On the first non-null value it
    // starts at that value, so switching from indeterminate to determinate jumps straight there,
    // and only later changes animate.
    val animatedProgress = progress?.let {
        animateFloatAsState(
            targetValue = it,
            animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
            label = "CircularProgress"
        ).value
    }

    // A null value selects the indeterminate overload, which spins without showing any amount.
    if (animatedProgress != null) {
        CircularProgressIndicator(
            progress = animatedProgress,
            modifier = modifier,
            color = CobaltTheme.colors.fillSecondary,
            strokeWidth = Dimens.STROKE_200
        )
    } else {
        CircularProgressIndicator(
            modifier = modifier,
            color = CobaltTheme.colors.fillSecondary,
            strokeWidth = Dimens.STROKE_200
        )
    }
}
