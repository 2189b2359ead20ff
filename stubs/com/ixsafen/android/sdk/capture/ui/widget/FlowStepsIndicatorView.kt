// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's step indicator: shows "step n of m" with the in-tree FlowProgressIndicatorView.
package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ixsafen.android.sdk.capture.R

class FlowStepsIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progressView = FlowProgressIndicatorView(context).apply {
        setColors(
            ContextCompat.getColor(context, R.color.ixsafen_flow_step_pending),
            ContextCompat.getColor(context, R.color.ixsafen_flow_step_done)
        )
    }

    init {
        addView(progressView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Fills the steps up to [stepNumber] (counted from 1) of [totalSteps]. */
    fun setStep(stepNumber: Int, totalSteps: Int) {
        progressView.setProgress(totalSteps, stepNumber - 1)
        contentDescription = context.getString(R.string.ixsafen_flow_step_description, stepNumber, totalSteps)
    }
}
