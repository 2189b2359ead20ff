/*
 * Animates a progress bar toward each new value while working internally at 100 times the caller's
 * scale. The min, max and progress setters store scaled values, and the getters divide back, so
 * callers only ever see whole units.
 */
package com.syvafen.android.presentation.common

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.syvafen.android.domain.camera.Gusterpolator

class AnimatedProgressBar(
    context: Context,
    attrs: AttributeSet?
) : ProgressBar(context, attrs) {

    private var currentAnimator: ValueAnimator? = null

    override fun setMin(value: Int) {
        super.setMin(value * 100)
    }

    override fun setMax(value: Int) {
        super.setMax(value * 100)
    }

    override fun setProgress(newProgress: Int) {
        val newProgressScaled = newProgress * 100

        currentAnimator?.cancel()

        // Example: after setMax(10) the bar holds 1000. setProgress(3) animates from the current
        // raw value up to 300 over one second, and getProgress reads 1 while the raw value is at
        // 150.
        ValueAnimator.ofInt(super.getProgress(), newProgressScaled).apply {
            duration = ANIMATION_DURATION
            interpolator = Gusterpolator
            // This calls the superclass setter so that each animation frame does not start a new
            // animation.
            addUpdateListener { super@AnimatedProgressBar.setProgress(it.animatedValue as Int) }
            start()
        }.also { currentAnimator = it }
    }

    override fun getMin(): Int {
        return super.getMin() / 100
    }

    override fun getMax(): Int {
        return super.getMax() / 100
    }

    override fun getProgress(): Int {
        return super.getProgress() / 100
    }

    override fun onDetachedFromWindow() {
        currentAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val ANIMATION_DURATION = 1_000L // 1 second
    }
}
