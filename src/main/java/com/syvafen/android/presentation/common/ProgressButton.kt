/*
 * Draws a filling progress bar behind a MaterialButton's text while a long operation runs. Once
 * inflation finishes, the view copies its own background. While an animator exists, onDraw paints
 * that copy whole in the secondary tint, then clipped to the progress fraction in the primary
 * tint. startProgress disables the button and animates progress from 0 toward 100 over ten
 * seconds, slowing near the end. stopProgress runs a short animation to 100, then re-enables the
 * button and clears the animator, so the overlay stops drawing.
 */
package com.syvafen.android.presentation.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.Keep
import com.zalnorex.voiturelib.R
import com.google.android.material.button.MaterialButton
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class ProgressButton(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs) {

    /**
     * Non-null while either animation runs; onDraw uses it as the switch for painting the overlay.
     */
    private var progressAnimator: ObjectAnimator? = null

    /**
     * Percent filled, from 0 to 100, changed through progressProperty by the animators.
     */
    private var progress = 0f
    private var progressTint: Int
    private var progressBackground: Drawable? = null
    private var secondaryProgressTint: Int

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, 0, 0)
            .let {
                // Tints come from the android:progressTint and android:secondaryProgressTint
                // attributes, with one fixed fallback color for both.
                progressTint = it.getColor(R.styleable.ProgressButton_android_progressTint, 0xFFFF00FF.toInt())
                secondaryProgressTint = it.getColor(R.styleable.ProgressButton_android_secondaryProgressTint, 0xFFFF00FF.toInt())

                it.recycle()
            }
    }

    override fun onDraw(canvas: Canvas) {
        val progressAnimator = this.progressAnimator
        val progressBackground = this.progressBackground

        if (progressAnimator != null && progressBackground != null) {
            // Saved so restoreToCount undoes the clip even if drawing throws, leaving the button's
            // own content unclipped.
            val count = canvas.save()
            try {
                progressBackground.setTint(secondaryProgressTint)
                progressBackground.draw(canvas)

                // The right edge is width * progress / 100. For a 300 px canvas at progress 50,
                // 100/50 = 2 gives 150. At 0 the divisor is infinite and the width is 0.
                canvas.clipRect(
                    0f,
                    0f,
                    canvas.width / (100f / progress),
                    canvas.height.toFloat(),
                )

                progressBackground.setTint(progressTint)
                progressBackground.draw(canvas)
            } finally {
                canvas.restoreToCount(count)
            }
        }

        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keeps the copied background covering the whole button as the view resizes.
        progressBackground?.setBounds(0, 0, w, h)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        progressBackground?.state = intArrayOf(android.R.attr.state_enabled)
    }

    @Keep
    internal fun setProgress(progress: Float) {
        this.progress = progress

        invalidate()
    }

    fun startProgress() {
        val progress = this.progressProperty
        // After ten seconds with InfiniteInterpolator, progress ends at about 98.8: (4/5)^20 is
        // roughly 0.0115. The bar never reaches 100 on its own, and the animation's end calls
        // stopProgress.
        val progressAnimator = ObjectAnimator.ofFloat(this, progress, 0f, 100f).also {
            it.duration = DURATION_LONG

            it.interpolator = InfiniteInterpolator()

            it.start()

            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    stopProgress()
                }
            })
        }

        this.progressAnimator = progressAnimator

        // The button stays disabled while progress runs; the end of the stop animation re-enables
        // it.
        isEnabled = false
    }

    fun stopProgress() {
        // Stops the start animation so it no longer sets progress while the stop animation runs.
        progressAnimator?.cancel()

        val progress = this.progressProperty
        // Starting from the current value avoids a jump; the rest fills within 100 ms.
        val progressAnimator = ObjectAnimator.ofFloat(this, progress, this.progress, 100f).also {
            it.duration = 100L

            it.interpolator = DecelerateInterpolator()

            it.start()

            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    isEnabled = true

                    // Clearing the field turns the overlay off in onDraw once the bar has reached
                    // 100.
                    this@ProgressButton.progressAnimator = null
                }
            })
        }

        this.progressAnimator = progressAnimator
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Uses a mutated copy so the setTint calls in onDraw leave the real background alone; this
        // throws if the background has no constant state.
        progressBackground = background.constantState!!.newDrawable().mutate()
    }

    /**
     * Lets ObjectAnimator read and write progress, and each set goes through setProgress, which
     * redraws.
     */
    private val progressProperty: Property<ProgressButton, Float> = object :
        Property<ProgressButton, Float>(Float::class.java, "progress") {
        override fun get(target: ProgressButton): Float = target.progress

        override fun set(target: ProgressButton, progress: Float) {
            target.setProgress(progress)
        }
    }

    // Approaches 1 ever more slowly, so the progress keeps moving without filling up
    private class InfiniteInterpolator : Interpolator {
        override fun getInterpolation(input: Float): Float =
            1f - (4f / (input + 4f)).pow(20f)
    }

    companion object {

        private val DURATION_LONG = TimeUnit.SECONDS.toMillis(10L)
    }
}
