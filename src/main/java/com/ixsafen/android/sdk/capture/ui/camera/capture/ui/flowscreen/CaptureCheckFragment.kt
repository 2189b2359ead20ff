/*
 * Shows the capture check screen: the overlay for the step, a check mark placed under the capture
 * area, and an optional step indicator. The ScreenConfig.Check is read from the arguments in
 * onCreate. onCreateView finds the overlay container and attaches the overlay. When the overlay
 * reports its metrics, the check-mark container is moved below the visible capture rect and shown.
 * If no config is found, screenConfig stays uninitialised, and onCreateView throws when it calls
 * attachOverlay.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.widget.FlowStepsIndicatorView
import com.ixsafen.android.sdk.capture.utils.setDefaultAccessibilityFocus
import com.ixsafen.android.sdk.capture.utils.toGone
import com.ixsafen.android.sdk.capture.utils.toVisible
import com.ixsafen.android.sdk.capture.utils.vibrateForSuccess

internal class CaptureCheckFragment : BaseCaptureFragment() {
    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_capture_check
    private lateinit var overlayContainer: FrameLayout
    /**
     * Assigned in onCreate only when the arguments carry a Check config.
     */
    private lateinit var screenConfig: ScreenConfig.Check

    override fun getOverlayContainer(): FrameLayout {
        return overlayContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getScreenConfig<ScreenConfig.Check>()?.let {
            screenConfig = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // This must be assigned before attachOverlay, because getOverlayContainer returns this
        // field.
        overlayContainer = view!!.findViewById(R.id.frameOverlayContainer)!!
        attachOverlay(screenConfig)

        return view
    }

    /**
     * Called by the overlay through the listener set in attachOverlay. The container is made
     * visible only after its top margin is set.
     */
    override fun onOverlayMetrics(overlayMetrics: OverlayMetrics) {
        val yOverlayDimensions = overlayMetrics.visibleCaptureRect
        val checkMarkContainer = requireView().findViewById<RelativeLayout>(R.id.checkMarkContainer)!!
        setBottomContainerMargin(checkMarkContainer, yOverlayDimensions.bottom)
        checkMarkContainer.toVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null flowProgress hides the indicator instead of showing a step count.
        screenConfig.flowProgress?.let { flowProgress ->
            requireView().findViewById<FlowStepsIndicatorView>(R.id.flowStepsIndicator)!!.apply {
                toVisible(animated = false)
                setStep(flowProgress.stepNumber, flowProgress.totalSteps)
            }
        }
            ?: requireView().findViewById<FlowStepsIndicatorView>(R.id.flowStepsIndicator)!!.toGone(animated = false)

        // Gives the check-mark background the default accessibility focus when the screen appears.
        requireView().findViewById<View>(R.id.checkMarkBg)!!.setDefaultAccessibilityFocus()
    }

    fun vibrate() = requireContext().vibrateForSuccess()

    companion object {
        // The arguments carry the step tag and config, and onCreate reads the config back through
        // getScreenConfig.
        fun newInstance(stepTag: String, config: ScreenConfig.Check): CaptureCheckFragment {
            return CaptureCheckFragment().apply {
                arguments = newBundle(stepTag, config)
            }
        }
    }
}
