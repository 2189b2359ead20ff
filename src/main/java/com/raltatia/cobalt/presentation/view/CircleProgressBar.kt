/*
 * Draws a stroked arc around an image and drives it in one of two ways: two endless animators in
 * indeterminate mode, or a single eased sweep toward a target angle for progress or a final state.
 * ObjectAnimators write startAngle and sweepAngle through SweepAngleProperty and
 * StartAngleProperty. Those setters recompute the derived indeterminate angles and invalidate.
 * onDraw then draws the indeterminate pair or the raw pair, depending on the mode flag. Leaving
 * indeterminate mode sets indeterminateToDeterminate, so the next determinate animation starts
 * from the arc as it was last drawn. Window attach, detach and visibility changes start, cancel,
 * pause or resume the animators.
 */
package com.raltatia.cobalt.presentation.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import com.raltatia.cobalt.R

/**
 * ImageView that draws a circular progress bar with a centered image. Supports both determinate and
 * indeterminate modes, and animates state changes. Can handle a success or failure state
 *
 *
 * Expects color attributes such as `iconColor` and `strokeColor` to be a color
 * integer, not a color resource identifier.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    interface Callback

    /**
     * The animators write through setSweepAngle and setStartAngle instead of the raw fields, so
     * every frame recomputes the derived angles and invalidates.
     */
    private val sweepAngleProperty = SweepAngleProperty(Float::class.javaPrimitiveType)
    private val startAngleProperty = StartAngleProperty(Float::class.javaPrimitiveType)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The rectangle the arc is drawn in: bounds inset by half the stroke width, set in
     * onSizeChanged.
     */
    private val progressBounds = RectF()
    private val bounds = RectF()
    @ColorInt
    private val iconColor: Int
    @ColorInt
    private val iconErrorColor: Int
    @ColorInt
    private val iconSuccessColor: Int
    @ColorInt
    private val strokeColor: Int
    @ColorInt
    private val strokeErrorColor: Int
    @ColorInt
    private val strokeSuccessColor: Int
    @ColorInt
    private val strokeUnknownColor: Int
    private val drawableResId: Int
    private val drawableSuccessResId: Int
    private val drawableErrorResId: Int
    /**
     * Both animators are null after stop(), and startIndeterminate treats a non-null pair as
     * already running.
     */
    private var startAnimator: ObjectAnimator? = null
    private var sweepAnimator: ObjectAnimator? = null
    /**
     * Raw animated values in degrees, internal so the Property classes can read them. In
     * indeterminate mode they are inputs to the compute functions, not the drawn angles.
     */
    internal var startAngle = DEFAULT_START_ANGLE
    internal var sweepAngle = DEFAULT_SWEEP_ANGLE
    /**
     * The angles actually drawn in indeterminate mode, derived from the raw pair and
     * indeterminateOffsetAngle.
     */
    private var indeterminateSweepAngle = 0f
    private var indeterminateStartAngle = 0f
    private var indeterminateOffsetAngle = 0f
    /**
     * Defaults to true, but the init block below runs after these initializers and overwrites it
     * with the indeterminate attribute, which defaults to false.
     */
    private var indeterminate = true
    /**
     * Set when indeterminate mode is left, so animateAngle starts from the last drawn
     * indeterminate arc and also animates the start angle back to the top.
     */
    private var indeterminateToDeterminate = false
    /**
     * Raised on every repeat of the indeterminate sweep animator and consumed by setSweepAngle to
     * flip between growing and shrinking.
     */
    private var requestRecomputeIndeterminateValues = false
    private var indeterminateGrowMode = false
    /**
     * With a 30 degree minimum the raw sweep runs from 0 to 300, so the drawn arc ranges from 30
     * to 330 degrees.
     */
    private var indeterminateMinimumAngle = INDETERMINATE_MIN_SWEEP
    private var indeterminateMaxAngle =
        ANGLE - INDETERMINATE_MIN_SWEEP * 2
    private var progressMax = 100
    private var progress = 0
    fun setCallback(callback: Callback?) {}
    /**
     * stop() on detach nulls the animators, so this call rebuilds them instead of hitting the
     * early return.
     */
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
     * Only indeterminate animations are paused while hidden; a running determinate animation
     * continues.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (indeterminate) {
            if (visibility == VISIBLE) {
                resume()
            } else {
                pause()
            }
        }
    }

    /** Sets the progress, with a valid value being in range [0-progressMax].  */
    fun setProgress(progress: Int) {
        this.progress = progress
        if (indeterminate) {
            stopIndeterminate()
        }
        // Maps progress onto degrees, e.g. 25 of 100 gives 90, and eases the sweep there over 800
        // ms from the current arc.
        animateAngle((progress.toFloat() / progressMax) * ANGLE, 800)
    }

    /** Sets the progress bar to its default starting point, and starts animating from there
     * indeterminately. If you want to have a determinate progress, call [.setProgress]  */
    fun restart() {
        // Resets the arc to the top with zero length before animating.
        setStartAngle(DEFAULT_START_ANGLE)
        setSweepAngle(DEFAULT_SWEEP_ANGLE)
        start()
    }

    /** Handles various default colours work and the indeterminate support  */
    fun start() {
        // Restores the default stroke and icon colors that setState may have replaced.
        progressPaint.color = strokeColor
        imageTintList = ColorStateList.valueOf(iconColor)
        // A view that has left indeterminate mode returns to it here; otherwise the arc fills the
        // whole circle over 10 seconds.
        if (indeterminate || indeterminateToDeterminate) {
            startIndeterminate()
        } else {
            animateAngle(ANGLE, 10000)
        }
        // Clears the activated state that onSuccess sets.
        isActivated = false
        if (drawableResId != 0) {
            setImageResource(drawableResId)
        }
    }

    /** Sets the widget in a state indicating that it's not clear whether it's a success or failure
     * @param animate Whether to use animation or not
     */
    fun onUnknown(animate: Boolean) {
        // Passes no drawable, so the current image stays.
        setState(animate, strokeUnknownColor, iconColor)
    }

    /** Sets the widget in a success state
     * @param animate Whether to use animation or not
     */
    fun onSuccess(animate: Boolean = true) {
        // The only state that passes enabled = true, so the view is activated only on success.
        setState(
            animate,
            strokeSuccessColor,
            iconSuccessColor,
            drawableSuccessResId,
            true
        )
    }

    /** Sets the widget in a error state
     * @param animate Whether to use animation or not
     */
    fun onError(animate: Boolean = true) {
        setState(animate, strokeErrorColor, iconErrorColor, drawableErrorResId)
    }

    /**
     * Run a state change of the widget
     * @param animate Runs an animation of state chage if true
     * @param color Color to affect the filling part
     * @param tint Colors the drawable
     * @param drawable To be draw as icon of the state
     * @param enabled State of the widget
     */
    private fun setState(
        animate: Boolean,
        @ColorInt color: Int,
        @ColorInt tint: Int,
        @DrawableRes drawable: Int = 0,
        enabled: Boolean = false
    ) {
        // Ends indeterminate mode first, so animateAngle and onDraw use the raw angles.
        stopIndeterminate()
        progressPaint.color = color
        imageTintList = ColorStateList.valueOf(tint)
        if (animate) {
            animateAngle(ANGLE, 800)
        } else {
            // Without animation the sweep jumps to a full circle and the start angle is left as
            // is.
            setSweepAngle(ANGLE)
        }
        isActivated = enabled
        if (drawable != 0) {
            setImageResource(drawable)
        }
    }

    /** Animates between two angle values in the clock-wise direction  */
    private fun animateAngle(angle: Float, duration: Long) {
        // Cancels both animators so only the new target is animated; unlike stop(), it does not
        // null them.
        if (sweepAnimator != null) {
            sweepAnimator!!.cancel()
        }
        if (startAnimator != null) {
            startAnimator!!.cancel()
        }
        // After leaving indeterminate mode the raw angles do not describe what is on screen, so
        // the last drawn values are recomputed to avoid a jump.
        val previousSweepAngle =
            if (indeterminateToDeterminate) computeIndeterminateSweepAngle() else sweepAngle
        val previousStartAngle =
            if (indeterminateToDeterminate) computeIndeterminateStartAngle() else startAngle
        sweepAnimator =
            ObjectAnimator.ofFloat(this, sweepAngleProperty, previousSweepAngle, angle).also {
                it.addUpdateListener { animation ->
                    if (animation.animatedValue == ANGLE) {
                    }
                }
                it.interpolator = DecelerateInterpolator()
                it.duration = duration
                it.start()
            }
        // 270 degrees equals DEFAULT_START_ANGLE modulo 360, so the start of the arc returns to
        // the top while the sweep settles.
        if (indeterminateToDeterminate) {
            startAnimator =
                ObjectAnimator.ofFloat(this, startAngleProperty, previousStartAngle, 270f)
                    .also {
                        it.addUpdateListener { animation ->
                            if (animation.animatedValue == ANGLE) {
                            }
                        }
                        it.interpolator = DecelerateInterpolator()
                        it.duration = duration
                        it.start()
                    }
        }
    }

    /** Initialises the start and sweep angle animations to show an indeterminate progress bar  */
    private fun startIndeterminate() {
        // Skips restarting when the pair is already running.
        if (indeterminate && sweepAnimator != null && startAnimator != null) {
            return
        }
        indeterminate = true
        // Cancels any determinate animation before the endless pair is created.
        stop()
        sweepAnimator =
            ObjectAnimator.ofFloat(this, sweepAngleProperty, sweepAngle, indeterminateMaxAngle)
                .also {
                    it.duration = 1000
                    it.interpolator = DecelerateInterpolator()
                    it.repeatCount = ValueAnimator.INFINITE
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationRepeat(animation: Animator) {
                            requestRecomputeIndeterminateValues = true
                        }
                    })
                    it.start()
                }
        // The start angle turns at a constant rate of one full circle per 1500 ms, independent of
        // the 1000 ms sweep cycle.
        startAnimator = ObjectAnimator.ofFloat(this, startAngleProperty, 0f, ANGLE)
            .also {
                it.duration = 1500
                it.interpolator = LinearInterpolator()
                it.repeatCount = ValueAnimator.INFINITE
                it.start()
            }
    }

    /** Leaves the indeterminate mode and stops the running animations  */
    private fun stopIndeterminate() {
        // Records whether the view was indeterminate; a call while already determinate sets this
        // to false.
        indeterminateToDeterminate = indeterminate
        indeterminate = false
        stop()
    }

    /** Back to it  */
    private fun resume() {
        if (sweepAnimator != null) {
            sweepAnimator!!.resume()
        }
        if (startAnimator != null) {
            startAnimator!!.resume()
        }
    }

    /** Put it on hold  */
    private fun pause() {
        // Pausing keeps the animators' progress so resume continues from the same point, unlike
        // stop, which discards them.
        if (sweepAnimator != null) {
            sweepAnimator!!.pause()
        }
        if (startAnimator != null) {
            startAnimator!!.pause()
        }
    }

    /** Stop it and cancel animations  */
    private fun stop() {
        if (sweepAnimator != null) {
            sweepAnimator!!.cancel()
        }
        if (startAnimator != null) {
            startAnimator!!.cancel()
        }
        sweepAnimator = null
        startAnimator = null
    }

    /**
     * Update's the progress paths bounds to exist within the widget's padding, taking stroke width
     * into account
     */
    override fun onSizeChanged(width: Int, height: Int, prevWidth: Int, prevHeight: Int) {
        super.onSizeChanged(width, height, prevWidth, prevHeight)
        // Kotlin's indexed assignment calls RectF.set(left, top, right, bottom), with the assigned
        // value as bottom.
        bounds[paddingLeft.toFloat(), paddingTop.toFloat(), width - paddingRight.toFloat()] =
            height - paddingBottom.toFloat()
        progressBounds.set(bounds)
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // padding; e.g. width 100, no padding and stroke 4 give 2..98.
        progressBounds.inset(progressPaint.strokeWidth / 2, progressPaint.strokeWidth / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // These locals shadow the fields; indeterminate mode draws the derived pair.
        val startAngle = if (indeterminate) indeterminateStartAngle else startAngle
        val sweepAngle = if (indeterminate) indeterminateSweepAngle else sweepAngle
        canvas.drawArc(progressBounds, startAngle, sweepAngle, false, progressPaint)
    }

    /**
     * While growing, the arc's start moves only with startAngle; while shrinking, the start
     * advances by the raw sweep so the end stays at startAngle - offset + 330. E.g. start 0,
     * offset 0 and raw sweep 300 while shrinking give 300.
     */
    private fun computeIndeterminateStartAngle(): Float {
        return if (indeterminateGrowMode) {
            startAngle - indeterminateOffsetAngle
        } else {
            startAngle + sweepAngle - indeterminateOffsetAngle
        }
    }

    /**
     * Growing maps the raw sweep 0..300 to 30..330 and shrinking maps it to 330..30, so the two
     * modes meet at 330 when growing switches to shrinking.
     */
    private fun computeIndeterminateSweepAngle(): Float {
        return if (indeterminateGrowMode) {
            sweepAngle + indeterminateMinimumAngle
        } else {
            ANGLE - sweepAngle - indeterminateMinimumAngle
        }
    }

    @Keep
    fun setSweepAngle(sweepAngle: Float) {
        this.sweepAngle = sweepAngle
        // After a repeat, the first value other than the maximum flips the mode; that frame
        // neither recomputes nor invalidates.
        if (requestRecomputeIndeterminateValues && sweepAngle != indeterminateMaxAngle) {
            requestRecomputeIndeterminateValues = false
            indeterminateGrowMode = !indeterminateGrowMode
            if (indeterminateGrowMode) {
                // Adding 60 keeps the arc continuous when shrinking switches to growing. The last
                // shrinking arc began at start + 300 - offset, and the first growing arc begins at
                // start - (offset + 60), the same angle modulo 360.
                indeterminateOffsetAngle =
                    (indeterminateOffsetAngle + 2 * indeterminateMinimumAngle) % ANGLE
            }
        } else {
            if (indeterminate) {
                indeterminateSweepAngle = computeIndeterminateSweepAngle()
            }
            invalidate()
        }
    }

    @Keep
    fun setStartAngle(startAngle: Float) {
        this.startAngle = startAngle
        // Recomputed here too because the start animator runs on its own timing.
        if (indeterminate) {
            indeterminateStartAngle = computeIndeterminateStartAngle()
        }
        invalidate()
    }

    /**
     * Affects only later setProgress calls; the current arc is not rescaled.
     */
    fun setProgressMax(progressMax: Int) {
        this.progressMax = progressMax
    }

    companion object {
        private const val ANGLE = 360f
        /**
         * On Android's canvas 0 degrees is three o'clock and angles grow clockwise, so -90 is
         * twelve o'clock.
         */
        private const val DEFAULT_START_ANGLE = -90f
        private const val DEFAULT_SWEEP_ANGLE = 0f
        private const val INDETERMINATE_MIN_SWEEP = 30f
    }

    init {
        // Colors are read with getColor, so they must resolve to color values; missing ones
        // default to black.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.CircleProgressBar,
            defStyleAttr,
            0
        ).run {
            iconColor = getColor(R.styleable.CircleProgressBar_iconColor, Color.BLACK)
            iconErrorColor =
                getColor(R.styleable.CircleProgressBar_iconErrorColor, Color.BLACK)
            iconSuccessColor =
                getColor(R.styleable.CircleProgressBar_iconSuccessColor, Color.BLACK)
            strokeColor = getColor(R.styleable.CircleProgressBar_strokeColor, Color.BLACK)
            strokeErrorColor =
                getColor(R.styleable.CircleProgressBar_strokeErrorColor, Color.BLACK)
            strokeSuccessColor =
                getColor(R.styleable.CircleProgressBar_strokeSuccessColor, Color.BLACK)
            strokeUnknownColor =
                getColor(R.styleable.CircleProgressBar_strokeUnknownColor, Color.BLACK)
            // getDimension returns pixels, and the 2f default is in pixels too.
            progressPaint.strokeWidth =
                getDimension(R.styleable.CircleProgressBar_strokeWidth, 2f)
            drawableResId = getResourceId(R.styleable.CircleProgressBar_src, 0)
            drawableSuccessResId =
                getResourceId(R.styleable.CircleProgressBar_drawableSuccess, 0)
            drawableErrorResId =
                getResourceId(R.styleable.CircleProgressBar_drawableError, 0)
            indeterminate = getBoolean(R.styleable.CircleProgressBar_indeterminate, false)
            // The TypedArray must be recycled once all attributes are read.
            recycle()
        }
        imageTintList = ColorStateList.valueOf(iconColor)
        // Round caps round off both ends of the arc, including the 30 degree minimum arc in
        // indeterminate mode.
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.color = strokeColor
        // The layout editor shows a static three-quarter arc of 270 degrees.
        if (isInEditMode) {
            setSweepAngle(ANGLE * .75f)
        }
    }
}
