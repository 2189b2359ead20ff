/*
 * Draws a circular stroke arc over an ImageView's image and animates it either as an endless
 * spinner or as a fill toward a full circle, switching stroke colour and image for success and
 * error. ObjectAnimators drive the private sweepAngle and startAngle through Property objects, and
 * each setter invalidates so onDraw repaints. While indeterminate, onDraw does not draw the raw
 * angles; it derives them from a grow/shrink toggle and an accumulated offset, so the arc
 * alternately lengthens and shortens while it rotates. onSuccess and onError stop the spinner and
 * animate from the shape currently shown to 360 degrees. Attaching to a window starts the spinner
 * when in indeterminate mode, and detaching cancels the animators.
 */
package com.syvafen.android.presentation.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.Keep
import android.util.AttributeSet
import android.util.Property
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.zalnorex.voiturelib.R
import java.util.concurrent.TimeUnit

class CircleProgressBar(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ImageView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Lets ObjectAnimator write the private angle through its setter, which calls invalidate.
     */
    private val sweepAngleProperty = object : Property<CircleProgressBar, Float>(
        Float::class.java,
        "sweepAngle"
    ) {
        override fun get(`object`: CircleProgressBar): Float {
            return `object`.sweepAngle
        }

        override fun set(`object`: CircleProgressBar, value: Float) {
            `object`.sweepAngle = value
        }
    }
    private val startAngleProperty = object : Property<CircleProgressBar, Float>(
        Float::class.java,
        "startAngle"
    ) {
        override fun get(`object`: CircleProgressBar): Float {
            return `object`.startAngle
        }

        override fun set(`object`: CircleProgressBar, value: Float) {
            `object`.startAngle = value
        }
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressBounds = RectF()

    private val bounds = RectF()

    @set:Keep
    private var sweepAngle: Float = 0.toFloat()
        set(value) {
            field = value
            invalidate()
        }

    @set:Keep
    private var startAngle = -90f
        set(value) {
            field = value
            invalidate()
        }

    private var startAnimator: ObjectAnimator? = null
    private var sweepAnimator: ObjectAnimator? = null
    /**
     * The mode currently running; it changes at runtime, unlike indeterminateMode, which keeps the
     * value configured in XML and decides what start() does.
     */
    private var indeterminate = true
    /**
     * Set when a running spinner is stopped, so the next animateAngle starts from the derived
     * spinner angles rather than the raw fields.
     */
    private var indeterminateToDeterminate: Boolean = false
    private var indeterminateGrowMode: Boolean = false
    /**
     * The arc never gets shorter than this in indeterminate mode; twice this value is the distance
     * the sweep animator covers less than a full circle.
     */
    private var indeterminateMinimumAngle = 30f
    private var indeterminateOffsetAngle: Float = 0.toFloat()

    private val strokeColor: Int
    private val strokeErrorColor: Int
    private val strokeSuccessColor: Int
    private val drawableResId: Int
    private val drawableSuccessResId: Int
    private val drawableErrorResId: Int
    private val indeterminateMode: Boolean

    init {
        // The numeric indices are positions in R.styleable.CircleProgressBarCommon. Changing that
        // attribute set changes which value each index reads.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarCommon, defStyle, 0)
        strokeColor = array.getColor(R.styleable.CircleProgressBarCommon_cpbStrokeColor, Color.BLACK)
        strokeErrorColor =
                array.getColor(R.styleable.CircleProgressBarCommon_cpbStrokeColorError, Color.BLACK)
        strokeSuccessColor =
                array.getColor(R.styleable.CircleProgressBarCommon_cpbStrokeColorSuccess, Color.BLACK)
        progressPaint.strokeWidth =
                array.getDimension(R.styleable.CircleProgressBarCommon_cpbStrokeWidth, 2f)
        drawableResId =
                array.getResourceId(R.styleable.CircleProgressBarCommon_cpbProgressDrawable, 0)
        drawableSuccessResId =
                array.getResourceId(R.styleable.CircleProgressBarCommon_cpbDrawableSuccess, 0)
        drawableErrorResId =
                array.getResourceId(R.styleable.CircleProgressBarCommon_cpbDrawableError, 0)
        indeterminate = array.getBoolean(R.styleable.CircleProgressBarCommon_cpbIndeterminate, false)
        indeterminateMode = indeterminate
        array.recycle()

        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.color = strokeColor

        // Gives the layout preview a visible three-quarter arc, since no animation runs there.
        if (isInEditMode) {
            sweepAngle = 270f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (indeterminate) {
            startIndeterminate()
        }
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    /**
     * In indeterminate mode the sweep is zeroed only when the spinner was not already running. In
     * determinate mode the arc fills from 0 to 360 over ten seconds with a decelerating curve.
     */
    fun start() {
        progressPaint.color = strokeColor
        indeterminateToDeterminate = false
        if (indeterminateMode) {
            if (!indeterminate) sweepAngle = 0f
            startIndeterminate()
        } else {
            sweepAngle = 0f
            animateAngle(360f, DURATION_LONG)
        }
        isActivated = false
        if (drawableResId != 0) setImageResource(drawableResId)
    }

    /**
     * isActivated is true only on success, so state-based drawables can tell success from error or
     * in-progress.
     */
    fun onSuccess() {
        stopIndeterminate()
        progressPaint.color = strokeSuccessColor
        animateAngle(360f, 800)
        isActivated = true
        if (drawableSuccessResId != 0) setImageResource(drawableSuccessResId)
    }

    fun onError() {
        stopIndeterminate()
        progressPaint.color = strokeErrorColor
        animateAngle(360f, 800)
        isActivated = false
        if (drawableErrorResId != 0) setImageResource(drawableErrorResId)
    }

    private fun animateAngle(toSweepAngle: Float, duration: Long) {
        if (sweepAnimator != null) sweepAnimator!!.cancel()
        if (startAnimator != null) startAnimator!!.cancel()
        // Example: with grow mode off, a raw sweep of 200 and a minimum of 30, the fill starts
        // from 360 - 200 - 30 = 130 degrees, the arc that was on screen.
        val fromSweepAngle = if (indeterminateToDeterminate) computeIndeterminateSweepAngle() else sweepAngle
        val fromStartAngle = if (indeterminateToDeterminate) computeIndeterminateStartAngle() else startAngle
        val nextSweepAngle = toSweepAngle
        sweepAnimator = ObjectAnimator.ofFloat(this, sweepAngleProperty, fromSweepAngle, nextSweepAngle)
        sweepAnimator!!.interpolator = DecelerateInterpolator()
        sweepAnimator!!.duration = duration
        sweepAnimator!!.start()
        if (indeterminateToDeterminate) {
            // 270 equals -90 modulo 360, so the start angle settles back at twelve o'clock.
            startAnimator = ObjectAnimator.ofFloat(this, startAngleProperty, fromStartAngle, 270f)
            startAnimator!!.interpolator = DecelerateInterpolator()
            startAnimator!!.duration = duration
            startAnimator!!.start()
        }
    }

    private fun startIndeterminate() {
        // If the spinner is already running, this returns, so repeated attaches or start() calls
        // do not restart it. stop() below cancels any determinate fill.
        if (indeterminate && sweepAnimator != null && startAnimator != null) return
        indeterminate = true
        stop()

        val fromSweepAngle = sweepAngle
        // With a minimum of 30, the raw sweep runs to 300 each cycle.
        val toSweepAngle = 360f - indeterminateMinimumAngle * 2

        sweepAnimator = ObjectAnimator.ofFloat(this, sweepAngleProperty, fromSweepAngle, toSweepAngle)
        sweepAnimator!!.duration = 1000
        sweepAnimator!!.interpolator = DecelerateInterpolator()
        sweepAnimator!!.repeatCount = ValueAnimator.INFINITE
        sweepAnimator!!.addListener(object : AnimatorListenerAdapter() {
            // Each one-second cycle flips between growing and shrinking. Trace with a raw sweep
            // restarting at 0, minimum 30 and start angle S: a shrink cycle ends with a 30-degree
            // arc at S + 300 - offset. Adding 60 to the offset on entering grow mode puts the new
            // arc at S - offset - 60, the same point modulo 360, so the arc does not jump.
            override fun onAnimationRepeat(animation: Animator) {
                indeterminateGrowMode = !indeterminateGrowMode
                if (indeterminateGrowMode) {
                    indeterminateOffsetAngle =
                            (indeterminateOffsetAngle + indeterminateMinimumAngle * 2) % 360f
                }
            }
        })
        sweepAnimator!!.start()

        // Rotation runs independently of the sweep cycle: one full turn every 1.5 seconds at
        // constant speed.
        startAnimator = ObjectAnimator.ofFloat(this, startAngleProperty, 0f, 360f)
        startAnimator!!.duration = 1500
        startAnimator!!.interpolator = LinearInterpolator()
        startAnimator!!.repeatCount = ValueAnimator.INFINITE
        startAnimator!!.start()
    }

    private fun stopIndeterminate() {
        // Records whether a spinner was actually running, which tells animateAngle where to take
        // its starting angles from.
        indeterminateToDeterminate = indeterminate
        indeterminate = false

        stop()
    }

    private fun stop() {
        if (sweepAnimator != null) sweepAnimator!!.cancel()
        if (startAnimator != null) startAnimator!!.cancel()

        sweepAnimator = null
        // Nulling the animators lets the guard in startIndeterminate pass again.
        startAnimator = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        progressBounds.set(bounds)
        // Half the stroke lies outside the path, so the rectangle is inset by half its width. For
        // example, a 100 px view with an 8 px stroke gets a rectangle from 4 to 96.
        progressBounds.inset(
                progressPaint.strokeWidth / 2f,
                progressPaint.strokeWidth / 2f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // These locals shadow the fields, so the spinner's derived angles are drawn without
        // changing the animated values.
        val startAngle = if (indeterminate) computeIndeterminateStartAngle() else startAngle
        val sweepAngle = if (indeterminate) computeIndeterminateSweepAngle() else sweepAngle
        canvas.drawArc(progressBounds, startAngle, sweepAngle, false, progressPaint)
    }

    /**
     * Example: raw sweep 120 with minimum 30 gives 150 while growing and 210 while shrinking.
     */
    private fun computeIndeterminateSweepAngle(): Float {
        return if (indeterminateGrowMode) {
            sweepAngle + indeterminateMinimumAngle
        } else {
            360f - sweepAngle - indeterminateMinimumAngle
        }
    }

    private fun computeIndeterminateStartAngle(): Float {
        return if (indeterminateGrowMode) {
            startAngle - indeterminateOffsetAngle
        } else {
            startAngle + sweepAngle - indeterminateOffsetAngle
        }
    }

    companion object {
        private val DURATION_LONG = TimeUnit.SECONDS.toMillis(10)
    }
}
