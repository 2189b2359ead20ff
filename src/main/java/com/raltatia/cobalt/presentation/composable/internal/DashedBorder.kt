/*
 * Draws a dashed rounded-rectangle outline behind the component's content. The stroke width and
 * corner radius are converted from Dp to pixels once, using the local density inside the composed
 * factory. The drawWithCache block then reuses these pixel values on each draw pass.
 */
package com.raltatia.cobalt.presentation.composable.internal

import android.annotation.SuppressLint

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** Draw a dashed border around the component */
@SuppressLint("UnnecessaryComposedModifier")
internal fun Modifier.dashedBorder(
    strokeWidth: Dp,
    color: Color,
    cornerRadiusDp: Dp,
): Modifier = composed(
    factory = {
        val density = LocalDensity.current
        val strokeWidthPx = density.run { strokeWidth.toPx() }
        val cornerRadiusPx = density.run { cornerRadiusDp.toPx() }

        then(
            Modifier.drawWithCache {
                onDrawBehind {
                    // The dash pattern is 8 px drawn and 8 px skipped, starting at phase 0; being
                    // in raw pixels, the dash length does not scale with screen density.
                    val stroke = Stroke(
                        width = strokeWidthPx,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(8f, 8f),
                            0f,
                        ),
                    )

                    // Inset by half the stroke so the border stays inside the bounds
                    val offset = Offset(strokeWidthPx / 2, strokeWidthPx / 2)
                    // For a 100x40 px component with a 4 px stroke, the rectangle starts at (2,2)
                    // with size 96x36; the stroke centred on that path spans 0..100 and 0..40.
                    val borderSize = Size(
                        width = size.width - strokeWidthPx,
                        height = size.height - strokeWidthPx,
                    )

                    // A single CornerRadius value gives equal x and y radii on all four corners.
                    drawRoundRect(
                        color = color,
                        topLeft = offset,
                        size = borderSize,
                        cornerRadius = CornerRadius(cornerRadiusPx),
                        style = stroke,
                    )
                }
            }
        )
    },
)
