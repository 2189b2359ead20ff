/*
 * Builds a label outline by scaling a fixed vector path from its 95 by 54 viewport to the given
 * size and parsing it into a Path. For RightToLeft, that path is rotated 180 degrees about the
 * centre of its bounds before it is wrapped as a generic Outline. The layoutDirection argument
 * plays no part in this.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.graphics.PathParser

internal class FuelLabelShape(private val direction: HandleDirection) : Shape {

    /**
     * Viewport the path data is drawn in; dividing the target size by it gives the per-axis scale,
     * so 190 px wide gives 2.0.
     */
    private val handleViewportWidth: Int = 95
    private val handleViewportHeight: Int = 54

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density) =
        run {
            val maxWidth = size.width
            val maxHeight = size.height

            val maxWidthLayoutScale = maxWidth.div(handleViewportWidth)
            val maxHeightLayoutScale = maxHeight.div(handleViewportHeight)

            resize(
                pathData = "M70.085,52.047C68.63,53.307 66.771,54 64.847,54L8,54C3.582,54 -0,50.418 -0,46L-0,8C-0,3.582 3.582,-0 8,-0L64.847,-0C66.771,-0 68.63,0.693 70.085,1.953L92.019,20.953C95.702,24.143 95.702,29.857 92.019,33.047L70.085,52.047Z",
                scaleX = maxWidthLayoutScale,
                scaleY = maxHeightLayoutScale
            ).let { pathData -> PathParser.createPathFromPathData(pathData) }
        }.apply {
            // LeftToRight leaves the parsed path unchanged, while RightToLeft transforms it in
            // place, turning it end over end and upside down.
            when (direction) {
                HandleDirection.LeftToRight -> Matrix()
                HandleDirection.RightToLeft -> Matrix().let { matrix ->
                    RectF().also {
                        this@apply.computeBounds(it, true)
                    }.let {
                        matrix.postRotate(180f, it.centerX(), it.centerY())
                    }
                    this@apply.transform(matrix)
                }
            }
        }.asComposePath().let { Outline.Generic(it) }
}
