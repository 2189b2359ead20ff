/*
 * Draws a row of equal-width rounded bars, one per step, where every bar up to the current step
 * uses the foreground paint. Callers set the paints' colors with setColors and the counts with
 * setProgress, which stores both values and invalidates so onDraw repaints from that shared state.
 */
package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A view which represents the progress of the Ixsafen flow visually.
 */
internal class FlowProgressIndicatorView : View {

    private var currentStepIndex: Int = 0

    private var totalStepsCount: Int = 0

    /**
     * Bar thickness and the gap between bars are in dp and are turned into pixels by dp2px at draw
     * time.
     */
    private val lineHeight = 2
    private val lineSpacing = 6

    private val foregroundPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val backgroundPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super(context, set, defStyleAttr)

    private fun dp2px(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        val measuredWidth = width - paddingLeft - paddingRight
        // The padded width minus all gaps is split evenly; for example, 300px across 3 steps at
        // density 2 gives (300 - 24) / 3 = 92px per bar.
        val maxWidth = (measuredWidth - (totalStepsCount - 1) * dp2px(lineSpacing)) / totalStepsCount
        val height = dp2px(lineHeight)
        val radius = height / 2
        canvas.translate(paddingStart.toFloat(), paddingTop.toFloat())
        for (i in 0 until totalStepsCount) {
            // The comparison includes the current index, so the default of -1 in setProgress
            // leaves every bar in the background color.
            val paint = if (i <= currentStepIndex) foregroundPaint else backgroundPaint
            canvas.drawRoundRect(0f, 0f, maxWidth, height, radius, radius, paint)
            // Moving the origin past the bar and its gap lets the next bar be drawn at the same
            // coordinates.
            canvas.translate(maxWidth + dp2px(lineSpacing), 0f)
        }
    }

    fun setColors(backgroundColor: Int, foregroundColor: Int) {
        backgroundPaint.color = backgroundColor
        foregroundPaint.color = foregroundColor
    }

    fun setProgress(totalStepsCount: Int, currentStepIndex: Int = -1) {
        this.totalStepsCount = totalStepsCount
        this.currentStepIndex = currentStepIndex
        invalidate()
    }
}
