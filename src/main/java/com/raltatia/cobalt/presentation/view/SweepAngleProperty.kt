/*
 * Lets ObjectAnimator read sweepAngle directly and write it through setSweepAngle, which
 * recomputes the drawn angle and redraws.
 */
package com.raltatia.cobalt.presentation.view

import android.util.Property

class SweepAngleProperty(type: Class<Float>?) : Property<CircleProgressBar, Float>(
    type, "sweepAngle") {
    override fun get(progress: CircleProgressBar): Float {
        return progress.sweepAngle
    }

    override fun set(progress: CircleProgressBar, value: Float) {
        progress.setSweepAngle(value)
    }
}
