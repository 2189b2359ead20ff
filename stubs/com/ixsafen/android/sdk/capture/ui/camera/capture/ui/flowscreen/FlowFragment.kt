// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the base of the SDK's flow screens: inflates the screen's layout and keeps the step
// tag and the screen config in the arguments.
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig

abstract class FlowFragment : Fragment() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /** The screen config from the arguments, or null when there is none of type [T]. */
    inline fun <reified T : ScreenConfig> getScreenConfig(): T? =
        @Suppress("DEPRECATION")
        (arguments?.getSerializable(KEY_SCREEN_CONFIG) as? T)

    fun newBundle(stepTag: String, config: ScreenConfig) = Bundle().apply {
        putString(KEY_FLOW_STEP_ID, stepTag)
        putSerializable(KEY_SCREEN_CONFIG, config)
    }

    companion object {
        const val KEY_FLOW_STEP_ID = "KEY_FLOW_STEP_ID"
        const val KEY_SCREEN_CONFIG = "KEY_SCREEN_CONFIG"
    }
}

interface ProgressStepActionListener {
    fun onProgressUpdate(progress: Int, stepTag: String)
    fun onProgressStepTimerEnd(stepTag: String)
}

interface ResultStepActionListener {
    fun onResultStepConfirmAction(stepTag: String)
    fun onResultStepDiscardAction(stepTag: String)
}
