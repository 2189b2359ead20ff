/*
 * Shows a circular progress indicator that switches to a tinted completion icon once progress
 * reaches the indicator's maximum. The isCompleted flag ties the methods together: setCompleted
 * sets it and hides the bar, reset clears it and shows the bar at zero, and setProgress calls
 * reset first whenever the view was completed. Attributes read in init can change the icon and
 * start the view completed. The icon and tint are applied only inside setCompleted, so
 * setCompletedResId has no visible effect until that runs.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindCobaltIcon
import com.google.android.material.progressindicator.CircularProgressIndicator

class DeterminateLoadingBasicView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.basicViewStyle
) : BasicView(context, attrs, defStyleAttr) {

    private val completedImageView by bind<ImageView>(android.R.id.icon1)
    private val progressBar by bind<CircularProgressIndicator>(R.id.basicProgressBar)

    private val fadeInAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
    private val fadeOutAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)

    /**
     * Icon and tint used by setCompleted; the tint cannot be set from attributes, only through
     * setCompletedResId.
     */
    private var completedIconResId: Int = R.drawable.ic_cobalt_check_circle_filled

    private var completedIconTinResId: Int = R.color.icon_success

    private var isCompleted: Boolean = false

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeterminateLoadingBasicView, 0, 0)
        // Index 1: completed icon, index 0: start in completed state
        completedIconResId = typedArray.getResourceId(R.styleable.DeterminateLoadingBasicView_dlbCompletedIcon, completedIconResId)
        // This local shadows the field; the field is set by setCompleted, which runs here without
        // animation.
        val isCompleted = typedArray.getBoolean(R.styleable.DeterminateLoadingBasicView_dlbCompleted, false)
        if (isCompleted) setCompleted()
        typedArray.recycle()
    }

    fun setCompleted(animated: Boolean = false) {
        isCompleted = true
        with(completedImageView) {
            // Clearing the animation when not animated drops any fade attached by an earlier
            // animated call.
            animation = if (animated) fadeInAnim else null
            visibility = View.VISIBLE
            bindCobaltIcon(completedIconResId, completedIconTinResId)
        }
        with(progressBar) {
            animation = if (animated) fadeOutAnim else null
            // INVISIBLE rather than GONE keeps the bar's layout space, so the icon shown in its
            // place does not shift the layout.
            visibility = View.INVISIBLE
        }
    }

    /**
     * A new value after completion first resets, so the bar reappears from zero and animates up.
     * With max 100, setProgress(100) completes with fades; a later setProgress(40) resets, then
     * animates from 0 to 40.
     */
    fun setProgress(progress: Int) {
        if (isCompleted) {
            reset()
        }
        progressBar.setProgressCompat(progress, true)
        // Completion is checked against the value passed in, by exact equality with max.
        if (progress == progressBar.max) {
            setCompleted(true)
        }
    }

    /** The icon and its tint shown by the next [setCompleted]. */
    fun setCompletedResId(iconResId: Int, tintResId: Int) {
        completedIconResId = iconResId
        completedIconTinResId = tintResId
    }

    /**
     * Changes the value setProgress must reach to complete.
     */
    fun setProgressMax(max: Int) {
        progressBar.max = max
    }

    fun setIndeterminate(indeterminate: Boolean) {
        // Turning indeterminate on hides the completed icon and shows the bar; turning it off
        // leaves the current state.
        if (indeterminate) reset()
        progressBar.isIndeterminate = indeterminate
    }

    fun reset() {
        isCompleted = false
        with(completedImageView) {
            animation = null
            visibility = View.INVISIBLE
        }
        with(progressBar) {
            // Set directly, without the animation setProgressCompat uses.
            progress = 0
            animation = null
            visibility = View.VISIBLE
        }
    }

}
