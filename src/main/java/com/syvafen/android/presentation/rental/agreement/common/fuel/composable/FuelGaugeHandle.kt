package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.IntSize
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.zalnorex.voiturelib.R
import kotlin.math.roundToInt

/**
 * The label a gauge handle shows: the value in percent, an optional hint under it and, when given,
 * a looping Lottie animation beside it. Its outline points towards the gauge ([direction]).
 * [onSizeChanged] reports the measured size, from which FuelGauge centres the handle on its level.
 */
@Composable
internal fun FuelGaugeHandle(
    currentValuePercent: Int,
    handleTextHint: String?,
    lottieAnimationResId: Int?,
    direction: HandleDirection,
    textColor: Color,
    onSizeChanged: (IntSize) -> Unit,
) {
    Row(
        modifier = Modifier
            .onSizeChanged(onSizeChanged)
            .background(CobaltTheme.colors.backgroundSecondary, FuelLabelShape(direction)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_100,
            ),
        ) {
            Text(
                text = "$currentValuePercent%",
                color = textColor,
                style = CobaltTheme.typography.labelSmall,
            )
            if (handleTextHint != null) {
                Text(
                    text = handleTextHint,
                    color = CobaltTheme.colors.textSubdued,
                    style = CobaltTheme.typography.labelSmall,
                )
            }
        }
        if (lottieAnimationResId != null) {
            val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(lottieAnimationResId))
            LottieAnimation(
                composition = composition.value,
                iterations = LottieConstants.IterateForever,
                modifier = Modifier.size(Dimens.Grid.SIZE_400),
            )
        }
    }
}

/**
 * The line from a handle to the central thumb, drawn at the handle's level: [handleOffset] is the
 * top of the handle, so the line sits half a handle lower. A draggable gauge draws it in the accent
 * colour.
 */
@Composable
internal fun FuelGaugeBar(
    modifier: Modifier = Modifier,
    direction: HandleDirection,
    isDraggable: Boolean,
    handleOffset: Float,
    gaugeHeight: Int,
    leftThumbHeightHalf: Int,
    rightThumbHeightHalf: Int,
) {
    val color = if (isDraggable) CobaltTheme.colors.backgroundAccent else CobaltTheme.colors.backgroundNeutral
    val halfHeight = when (direction) {
        HandleDirection.RightToLeft -> leftThumbHeightHalf
        HandleDirection.LeftToRight -> rightThumbHeightHalf
    }
    // Nothing to draw before the gauge and this side's handle are measured.
    if (gaugeHeight == 0 || halfHeight == 0) return
    Canvas(modifier = modifier.fillMaxHeight()) {
        val y = handleOffset + halfHeight
        drawLine(
            color = color,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = Dimens.STROKE_100.toPx(),
            cap = StrokeCap.Round,
        )
    }
}

/**
 * What an accessibility service reads and sets on an editable gauge: its description, the left
 * handle's value and the callback a new value goes to.
 */
data class FuelGaugeSemanticsConfiguration(
    val description: String,
    val value: Int,
    val onValueUpdated: (Int) -> Unit,
)

/**
 * Null when the gauge takes no input (no callback or no left handle).
 */
fun FuelGaugeConfiguration.semanticsConfiguration(context: Context): FuelGaugeSemanticsConfiguration? {
    val onValueUpdated = onValueUpdated ?: return null
    val value = leftHandleConfiguration?.value ?: return null
    return FuelGaugeSemanticsConfiguration(
        description = context.getString(R.string.agreement_open_fuel_gauge_accessibility, value),
        value = value,
        onValueUpdated = onValueUpdated,
    )
}

/**
 * An invisible layer over the gauge that exposes it as an adjustable 0..100 progress.
 */
@Composable
internal fun FuelGaugeSemanticsHandle(
    modifier: Modifier,
    semanticsConfiguration: FuelGaugeSemanticsConfiguration,
) {
    Box(
        modifier = modifier.semantics {
            contentDescription = semanticsConfiguration.description
            progressBarRangeInfo = ProgressBarRangeInfo(
                current = semanticsConfiguration.value.toFloat(),
                range = 0f..100f,
                steps = 99,
            )
            setProgress { target ->
                semanticsConfiguration.onValueUpdated(target.coerceIn(0f, 100f).roundToInt())
                true
            }
        },
    )
}
