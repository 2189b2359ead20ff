/*
 * Draws a vertical fuel or battery gauge with up to two value handles, a draggable thumb,
 * graduation labels and a semantics overlay, plus functions that build its configuration for the
 * live, manual reading, check-in and check-out cases. FuelGauge keeps the measured layout size,
 * each handle's half height and the current percentages in remembered state. Percentages become
 * pixel offsets from the top of the gauge, and those offsets place the handles, the bars and the
 * thumb. Dragging the thumb turns its accumulated offset back into a percentage with
 * computePercentageFromHandleOffset, which updates the left value and calls onValueUpdated when
 * one is set. Handle heights are known only after their first measure, so the extra padding and
 * the thumb appear once the handles report them.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import kotlin.comparisons.maxOf
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Read-only if [FuelGaugeConfiguration.onValueUpdated] is null.
 */
@Composable
fun FuelGauge(
    modifier: Modifier = Modifier,
    configuration: FuelGaugeConfiguration,
) {
    // Context is read here because semanticsConfiguration needs it when the gauge is editable.
    val context = LocalContext.current

    // A missing handle configuration gives a null value; offsets then treat that side as 0%, and
    // its Handle draws nothing.
    val leftValue = configuration.leftHandleConfiguration?.value
    val rightValue = configuration.rightHandleConfiguration?.value

    // The half heights start at 0 until each Handle reports its size, which keeps the extra
    // padding at zero and DraggableThumb hidden until then.
    val rowSize = remember { mutableStateOf(IntSize.Zero) }
    val leftThumbOffset = remember { mutableStateOf(0f) }
    val leftThumbHeightHalf = remember { mutableStateOf(0) }
    val leftRowOffset = remember { mutableStateOf(0f) }
    val rightThumbOffset = remember { mutableStateOf(0f) }
    val rightThumbHeightHalf = remember { mutableStateOf(0) }
    val rightRowOffset = remember { mutableStateOf(0f) }
    // The remembered percentages take the configuration values only on first composition; after
    // that the left one changes only through drags.
    val currentRightPercentValue = remember { mutableStateOf(rightValue) }
    val currentLeftPercentValue = remember { mutableStateOf(leftValue) }

    // Without an onValueUpdated callback the thumb still receives drag events, but its callback
    // neither stores nor reports the new value.
    val isDraggable = configuration.onValueUpdated != null

    // Font scale is pinned to 1 while the screen density is kept, so handle text and labels, and
    // therefore the measured handle heights, do not grow with the system font scale.
    CompositionLocalProvider(LocalDensity provides Density(density = LocalDensity.current.density, fontScale = 1f)) {
        // A handle centred on the 0% or 100% level sticks out by half its height below or above
        // the gauge, so the padding must cover the taller half.
        val extraPadding: Dp = with(LocalDensity.current) {
            max(rightThumbHeightHalf.value, leftThumbHeightHalf.value).toDp()
        }

        // Padding is the larger of SIZE_700 and that half height; for example, a 48 px handle at
        // density 2 has a 24 px half, which is 12 dp.
        ConstraintLayout(
            modifier = modifier
                .padding(maxOf(Dimens.Spacing.SIZE_700, extraPadding))
                .onSizeChanged { totalSize ->
                    rowSize.value = totalSize
                    // Centre each thumb on its gauge level.
                    leftThumbOffset.value = leftRowOffset.value - leftThumbHeightHalf.value
                    rightThumbOffset.value = rightRowOffset.value - rightThumbHeightHalf.value
                },
        ) {
            // gaugeHeight is 0 before the first measure, so every level is then 0 and each thumb
            // offset is minus its half height.
            val gaugeHeight = rowSize.value.height
            // Gauge levels, measured from the top of the gauge.
            leftRowOffset.value = gaugeHeight * (100 - (currentLeftPercentValue.value ?: 0)) / 100f
            // Example: a height of 400 px and 75% give 400 × 25 / 100 = 100 px from the top. A
            // null percentage counts as 0, which is the bottom of the gauge.
            rightRowOffset.value = gaugeHeight * (100 - (currentRightPercentValue.value ?: 0)) / 100f
            // With a 20 px half height, the 100 px level above gives an offset of 80 px, so the
            // handle's middle sits on the level. onSizeChanged repeats this subtraction when the
            // size changes.
            leftThumbOffset.value = leftRowOffset.value - leftThumbHeightHalf.value
            rightThumbOffset.value = rightRowOffset.value - rightThumbHeightHalf.value

            val (
                leftThumbRef,
                rightThumbRef,
                leftGaugeRef,
                rightGaugeRef,
                leftGraduationsRef,
                rightGraduationsRef,
                staticThumbRef,
            ) = createRefs()

            // The barrier sits at the start edge of whichever graduation column starts first, and
            // both handles start from it.
            val barrier = createStartBarrier(leftGraduationsRef, rightGraduationsRef)

            // Set left thumb.
            Handle(
                modifier = Modifier.constrainAs(leftThumbRef) {
                    start.linkTo(barrier)
                },
                direction = HandleDirection.RightToLeft,
                handleOffset = leftThumbOffset.value,
                currentValuePercent = currentLeftPercentValue.value,
                onHandleSizeChanged = {
                    leftThumbHeightHalf.value = it
                },
                configuration = configuration.leftHandleConfiguration,
            )

            // Set left gauge.
            FuelGaugeBar(
                modifier = Modifier.constrainAs(leftGaugeRef) {
                    // The left bar stretches from the left handle's end to the draggable thumb's
                    // start.
                    start.linkTo(leftThumbRef.end, goneMargin = 0.dp)
                    end.linkTo(staticThumbRef.start)
                    width = Dimension.fillToConstraints
                },
                direction = HandleDirection.RightToLeft,
                isDraggable = isDraggable,
                handleOffset = leftThumbOffset.value,
                gaugeHeight = rowSize.value.height,
                leftThumbHeightHalf = leftThumbHeightHalf.value,
                rightThumbHeightHalf = rightThumbHeightHalf.value,
            )

            Column(
                modifier = Modifier
                    .constrainAs(leftGraduationsRef) {
                        // The left graduation column spans from the parent start to the left
                        // handle's end, with a SIZE_200 margin on each side.
                        start.linkTo(parent.start, margin = Dimens.Spacing.SIZE_200)
                        end.linkTo(leftThumbRef.end, margin = Dimens.Spacing.SIZE_200)
                        width = Dimension.fillToConstraints
                    },
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The left column always passes showGraduations = false, so it draws nothing,
                // although it still feeds the start barrier.
                FuelGaugeGraduations(
                    showGraduations = false,
                    graduationIconResId = configuration.iconResId,
                    gaugeHeight = rowSize.value.height,
                )
            }

            // The thumb is centred horizontally and moves with the left handle's offset, so
            // dragging it changes the left value.
            DraggableThumb(
                modifier = Modifier.constrainAs(staticThumbRef) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                rowHeight = rowSize.value.height,
                leftHandleHeightHalf = leftThumbHeightHalf.value,
                heightDp = with(LocalDensity.current) {
                    // The thumb box is as tall as the taller handle's half height, converted to
                    // dp.
                    max(leftThumbHeightHalf.value, rightThumbHeightHalf.value).toDp()
                },
                offset = leftThumbOffset.value,
            ) { newValue ->
                // A read-only gauge (no onValueUpdated) keeps its value.
                if (isDraggable) currentLeftPercentValue.value = newValue

                // After the value is stored, the callback, if set, receives the same percentage.
                configuration.onValueUpdated?.invoke(newValue)
            }

            // Set right thumb.
            Handle(
                modifier = Modifier.constrainAs(rightThumbRef) {
                    start.linkTo(barrier)
                    top.linkTo(parent.top)
                },
                direction = HandleDirection.LeftToRight,
                handleOffset = rightThumbOffset.value,
                currentValuePercent = currentRightPercentValue.value,
                onHandleSizeChanged = {
                    rightThumbHeightHalf.value = it
                },
                configuration = configuration.rightHandleConfiguration,
            )

            // Set right gauge.
            FuelGaugeBar(
                modifier = Modifier.constrainAs(rightGaugeRef) {
                    end.linkTo(parent.end)
                    // The right bar stretches from the thumb's end to the parent end.
                    start.linkTo(staticThumbRef.end)
                    width = Dimension.fillToConstraints
                },
                direction = HandleDirection.LeftToRight,
                isDraggable = isDraggable,
                handleOffset = rightThumbOffset.value,
                gaugeHeight = rowSize.value.height,
                leftThumbHeightHalf = leftThumbHeightHalf.value,
                rightThumbHeightHalf = rightThumbHeightHalf.value,
            )

            Column(
                modifier = Modifier
                    .constrainAs(rightGraduationsRef) {
                        // The right graduation column spans from the right handle's end to the
                        // parent end, with SIZE_200 margins.
                        start.linkTo(rightThumbRef.end, margin = Dimens.Spacing.SIZE_200)
                        end.linkTo(parent.end, margin = Dimens.Spacing.SIZE_200)
                        width = Dimension.fillToConstraints
                    },
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Labels on the right appear only when the configuration is editable.
                FuelGaugeGraduations(
                    showGraduations = configuration.isEditable,
                    graduationIconResId = configuration.iconResId,
                    gaugeHeight = rowSize.value.height,
                )
            }

            // The semantics overlay is added only for an editable gauge whose semantics
            // configuration is not null, and it stretches over the whole layout.
            if (configuration.isEditable) {
                configuration.semanticsConfiguration(context)?.let {
                    FuelGaugeSemanticsHandle(
                        modifier = Modifier.constrainAs(createRef()) {
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        },
                        semanticsConfiguration = it,
                    )
                }
            }
        }
    }
}

/**
 * Round thumb that can be dragged vertically; reports the matching percentage through [onValueUpdated].
 * Nothing is shown until the handle height is known.
 */
@Composable
private fun DraggableThumb(
    modifier: Modifier,
    rowHeight: Int,
    leftHandleHeightHalf: Int,
    heightDp: Dp,
    offset: Float,
    onValueUpdated: (Int) -> Unit,
) {
    // A half height of 0 means the left handle has not been measured yet or has no value or
    // configuration, so no thumb is drawn.
    if (leftHandleHeightHalf == 0) {
        return
    }

    // totalOffset starts from the offset of the first composition and then only accumulates drag
    // deltas. The drawn position uses the offset parameter, which follows the stored left
    // percentage.
    var totalOffset by remember { mutableStateOf(offset) }

    Box(
        modifier = modifier
            .offset {
                IntOffset(x = 0, y = offset.roundToInt())
            }
            .pointerInput(Unit) {
                // lastValue lives as long as the gesture block, across separate drags, so
                // repeating the same percentage is not reported again.
                var lastValue = 0f
                detectVerticalDragGestures { change, dragAmount ->
                    change.consume()
                    // Drag amounts are in pixels and positive downwards, so dragging down raises
                    // the offset and lowers the percentage.
                    totalOffset += dragAmount
                    val newValue = computePercentageFromHandleOffset(
                        gaugeHeight = rowHeight,
                        offset = totalOffset,
                        handleHeightHalf = leftHandleHeightHalf,
                    )
                    // Only notify when the percentage changes.
                    if (newValue.toFloat() != lastValue) {
                        lastValue = newValue.toFloat()
                        onValueUpdated(newValue)
                    }
                }
            }
            .testTag("TAG_FUEL_GAUGE_DRAGGABLE_THUMB"),
    ) {
        // The inner box is heightDp tall and centres the round thumb within it.
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .height(heightDp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .size(Dimens.Grid.SIZE_200)
                    .shadow(Dimens.ELEVATION_4, CircleShape)
                    .background(CobaltTheme.colors.backgroundSecondary, CircleShape),
            )
        }
    }
}

/**
 * Handle showing the current value, moved down by [handleOffset].
 * Reports half of its height through [onHandleSizeChanged].
 */
@Composable
private fun Handle(
    modifier: Modifier = Modifier,
    direction: HandleDirection = HandleDirection.LeftToRight,
    handleOffset: Float,
    currentValuePercent: Int?,
    onHandleSizeChanged: ((Int) -> Unit)? = null,
    configuration: HandleConfiguration?,
) {
    // A missing value or configuration leaves this side empty. No size is then reported, so its
    // half height stays 0.
    currentValuePercent
        ?: return
    configuration
        ?: return

    var handleHeightHalf by remember { mutableStateOf(0) }

    Box(
        modifier = modifier.offset {
            IntOffset(x = 0, y = handleOffset.roundToInt())
        },
    ) {
        val textColor = configuration.textColor
        val lottieAnimationResId = configuration.animationResId

        // FuelGaugeHandle reports its measured size, and the half height uses integer division;
        // for example, a 41 px handle gives 20, which is kept here and passed up to FuelGauge.
        FuelGaugeHandle(
            currentValuePercent = currentValuePercent,
            handleTextHint = configuration.hint,
            lottieAnimationResId = lottieAnimationResId,
            direction = direction,
            textColor = textColor,
            onSizeChanged = {
                handleHeightHalf = it.height / 2
                onHandleSizeChanged?.invoke(handleHeightHalf)
            },
        )
    }
}

/**
 * Draws "100" at the top, "50" in the middle and an optional icon at the bottom of a full-height
 * box. It draws nothing when showGraduations is not true (null counts as false) or the gauge
 * height is still 0.
 */
@Composable
private fun FuelGaugeGraduations(
    modifier: Modifier = Modifier,
    showGraduations: Boolean? = false,
    @DrawableRes graduationIconResId: Int? = null,
    gaugeHeight: Int,
) {
    if (showGraduations != true || gaugeHeight == 0) {
        return
    }

    Box(modifier = modifier.fillMaxHeight()) {
        Text(
            modifier = Modifier
                .align(alignment = Alignment.TopCenter)
                .offset(y = -Dimens.Spacing.SIZE_100),
            text = "100",
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.labelSmall,
        )
        Text(
            modifier = Modifier.align(alignment = Alignment.Center),
            text = "50",
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.labelSmall,
        )
        // The bottom icon is drawn only when a drawable resource is given.
        if (graduationIconResId != null) {
            Icon(
                modifier = Modifier
                    .align(alignment = Alignment.BottomCenter)
                    .offset(y = Dimens.Spacing.SIZE_100),
                painter = painterResource(id = graduationIconResId),
                contentDescription = null,
                tint = CobaltTheme.colors.textSubdued,
            )
        }
    }
}

/**
 * Builds a read-only configuration for live values. Each handle exists only when its percentage is
 * not null.
 */
@Composable
fun liveFuelConfiguration(
    leftThumbValuePercent: Int?,
    checkinSubtitle: String,
    rightThumbValuePercent: Int?,
    rightThumbSubtitle: String?,
): FuelGaugeConfiguration {
    val rightThumbConfiguration = rightThumbValuePercent?.let {
        HandleConfiguration(
            value = it,
            textColor = CobaltTheme.colors.textBase,
            thumbColor = CobaltTheme.colors.backgroundNeutral,
            gaugeEndingColor = CobaltTheme.colors.fillBase,
            hint = rightThumbSubtitle,
        )
    }
    // The left gauge ends in fillNegative when a right handle exists and in fillBase otherwise.
    val rightProgressBackgroundColor = if (rightThumbConfiguration != null) {
        CobaltTheme.colors.fillNegative
    } else {
        CobaltTheme.colors.fillBase
    }
    val leftThumbConfiguration = leftThumbValuePercent?.let {
        HandleConfiguration(
            value = it,
            textColor = CobaltTheme.colors.textSubdued,
            thumbColor = CobaltTheme.colors.backgroundNeutralAlt,
            gaugeEndingColor = rightProgressBackgroundColor,
            hint = checkinSubtitle,
        )
    }

    // Not editable and without onValueUpdated, so the gauge shows no graduation labels, no
    // semantics overlay, and ignores drags.
    return FuelGaugeConfiguration(
        true,
        isEditable = false,
        leftHandleConfiguration = leftThumbConfiguration,
        rightHandleConfiguration = rightThumbConfiguration,
    )
}

/**
 * The only configuration here that passes onValueUpdated, so its thumb changes and reports the
 * left value. A null value starts the handle at 50%, and the icon is the EV battery or the fuel
 * drawable.
 */
@Composable
fun manualReadingConfiguration(
    value: Int?,
    isEV: Boolean,
    onValueUpdated: (value: Int) -> Unit,
) = FuelGaugeConfiguration(
    false,
    isEditable = true,
    leftHandleConfiguration = HandleConfiguration(
        value = value ?: 50,
        textColor = CobaltTheme.colors.textAccent,
        thumbColor = CobaltTheme.colors.backgroundNeutralAlt,
        gaugeEndingColor = CobaltTheme.colors.backgroundAccent,
    ),
    iconResId = if (isEV) {
        R.drawable.ic_cobalt_ev_battery
    } else {
        R.drawable.ic_cobalt_fuel
    },

    onValueUpdated = onValueUpdated,
)

/**
 * Editable, so labels and the semantics overlay show. With no onValueUpdated, the thumb neither
 * changes nor reports the value.
 */
@Composable
fun checkinAutoConfiguration(
    value: Int,
    isEV: Boolean,
) = FuelGaugeConfiguration(
    true,
    isEditable = true,
    leftHandleConfiguration = HandleConfiguration(
        value = value,
        textColor = CobaltTheme.colors.textBase,
        thumbColor = CobaltTheme.colors.backgroundNeutral,
        gaugeEndingColor = CobaltTheme.colors.fillBase,
    ),
    iconResId = if (isEV) {
        R.drawable.ic_cobalt_ev_battery
    } else {
        R.drawable.ic_cobalt_fuel
    },

)

@Composable
fun checkoutAutoConfiguration(
    valueCheckin: Int?,
    valueCheckout: Int?,
): FuelGaugeConfiguration {
    // Example: check-in 30 and checkout 60 show the sparkle animation on the checkout handle;
    // equal or lower values, or a missing one, show none.
    val showFuelAnimation = (
        valueCheckin != null &&
            valueCheckout != null &&
            valueCheckout > valueCheckin
        )
    return FuelGaugeConfiguration(
        true,
        isEditable = false,
        leftHandleConfiguration = valueCheckin?.let {
            HandleConfiguration(
                value = it,
                textColor = CobaltTheme.colors.textSubdued,
                thumbColor = CobaltTheme.colors.backgroundNeutralAlt,
                gaugeEndingColor = CobaltTheme.colors.fillNegative,
                hint = stringResource(id = R.string.agreement_open_fuel_gauge_at_checkin),
            )
        },
        rightHandleConfiguration = valueCheckout?.let {
            HandleConfiguration(
                value = it,
                textColor = CobaltTheme.colors.textBase,
                thumbColor = CobaltTheme.colors.backgroundNeutral,
                gaugeEndingColor = CobaltTheme.colors.fillBase,
                hint = stringResource(id = R.string.agreement_open_fuel_gauge_now),
                animationResId = if (showFuelAnimation) R.raw.anim_sparkles_fuel else null,
            )
        },
    )
}

/**
 * Inverse of the level-to-offset mapping in FuelGauge. For height 400, half height 20 and offset
 * 80, it gives (400 − 20 − 80) × 100 / 400 = 75. Results are clamped to 0..100 before rounding, so
 * an offset of −50 gives 107.5, which becomes 100.
 */
private fun computePercentageFromHandleOffset(
    gaugeHeight: Int,
    offset: Float,
    handleHeightHalf: Int,
) = ((gaugeHeight - handleHeightHalf - offset) * 100 / gaugeHeight)
    .coerceIn(0f, 100f)
    .roundToInt()
