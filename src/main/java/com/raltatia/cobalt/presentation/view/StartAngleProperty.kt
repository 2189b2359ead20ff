/*
 * Lets ObjectAnimator read startAngle directly and write it through setStartAngle, which
 * recomputes the drawn angle and redraws.
 */
package com.raltatia.cobalt.presentation.view

import android.util.Property

class StartAngleProperty(type: Class<Float>?) : Property<CircleProgressBar, Float>(
    type, "startAngle") {
    override fun get(progress: CircleProgressBar): Float {
        return progress.startAngle
    }

    override fun set(progress: CircleProgressBar, value: Float) {
        progress.setStartAngle(value)
    }
}
