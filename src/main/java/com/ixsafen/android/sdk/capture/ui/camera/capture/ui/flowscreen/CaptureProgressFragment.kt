/*
 * Shows a timed progress step over the capture overlay, filling a progress bar one step per
 * millisecond for the configured duration. Each tick is passed to a weakly held listener, and the
 * final tick also signals the end of the step, tagged with the step id from the arguments. The
 * timer starts in onResume and is disposed in onPause, so a paused screen starts counting again
 * from zero when it resumes. Overlay metrics from the base class size an accessibility view to the
 * visible capture rectangle and place the progress container below it.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.utils.rxDispose
import com.ixsafen.android.sdk.capture.utils.setDefaultAccessibilityFocus
import com.ixsafen.android.sdk.capture.utils.toVisible
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class CaptureProgressFragment : BaseCaptureFragment() {

    private lateinit var screenConfig: ScreenConfig.Progress
    private lateinit var overlayContainer: FrameLayout
    private var timerDisposable: Disposable? = null
    private var actionListener: WeakReference<ProgressStepActionListener>? = null

    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_progress

    override fun getOverlayContainer(): FrameLayout = overlayContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no Progress config is present, screenConfig stays uninitialised and the later reads
        // in onCreateView and onViewCreated throw.
        getScreenConfig<ScreenConfig.Progress>()?.let { screenConfig = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return checkNotNull(super.onCreateView(inflater, container, savedInstanceState)).apply {
            // Must be assigned before attachOverlay, because getOverlayContainer returns this
            // field.
            overlayContainer = findViewById(R.id.frameOverlayContainer)!!
            attachOverlay(screenConfig)
        }
    }

    override fun onDestroy() {
        actionListener?.clear()
        super.onDestroy()
    }

    /**
     * Places the accessibility view exactly over the visible capture area, so its default focus
     * reflects the capture frame.
     */
    override fun onOverlayMetrics(overlayMetrics: OverlayMetrics) {
        // Set metrics for progress text above capture overlay
        overlayMetrics.visibleCaptureRect.also { captureRect ->
            requireView().findViewById<View>(R.id.accessibilityView)!!.apply {
                // Set custom dimension for accessibility view overlay
                (layoutParams as ViewGroup.LayoutParams).also { lp ->
                    lp.height = captureRect.height().toInt()
                    lp.width = captureRect.width().toInt()
                    layoutParams = lp
                }
                x = captureRect.left
                y = captureRect.top
            }

            val progressContainer: RelativeLayout = requireView().findViewById(R.id.progressContainer)!!

            // The progress container stays hidden until a capture rectangle is known, and is
            // revealed only after its margin is set from the rectangle's bottom edge.
            setBottomContainerMargin(progressContainer, captureRect.bottom)
            requireView().findViewById<RelativeLayout>(R.id.progressContainer)!!.toVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.mainText)!!.setText(screenConfig.mainStringResId)
        // The bar's maximum equals the duration in milliseconds, so each millisecond tick maps to
        // one unit of progress.
        requireView().findViewById<ProgressBar>(R.id.timerProgress)!!.max = screenConfig.timerMs

        requireView().findViewById<View>(R.id.accessibilityView)!!.setDefaultAccessibilityFocus()
    }

    override fun onResume() {
        super.onResume()
        startTimer(screenConfig.timerMs)
    }

    override fun onPause() {
        rxDispose(timerDisposable)
        super.onPause()
    }

    private fun startTimer(durationMs: Int) {
        // Disposing any earlier subscription first keeps a single timer running, even if
        // startTimer is reached again without an onPause.
        rxDispose(timerDisposable)
        // Throws if the fragment was created without a step id argument.
        val screenTag = checkNotNull(arguments?.getString("KEY_FLOW_STEP_ID"))

        // Emits the values 0 to durationMs − 1 with no initial delay, one per millisecond. For
        // example, 3000 ms emits 0..2999. Values are observed on the main thread so the view can
        // be touched. A duration of 0 emits nothing, so no progress or end callback fires.
        timerDisposable = Observable.intervalRange(
            0,
            durationMs.toLong(),
            0,
            1,
            TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            requireView().findViewById<ProgressBar>(R.id.timerProgress)!!.progress = it.toInt()

            actionListener?.get()?.onProgressUpdate(it.toInt(), screenTag)

            // The last emitted value is durationMs − 1, for example 2999 for 3000 ms, so the end
            // callback fires exactly once per timer run.
            if (it == durationMs - 1.toLong()) {
                actionListener?.get()?.onProgressStepTimerEnd(screenTag)
            }
        }
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener elsewhere or the
     * callbacks stop silently.
     */
    fun setProgressStepActionListener(listener: ProgressStepActionListener) {
        actionListener = WeakReference(listener)
    }

    companion object {
        fun newInstance(stepTag: String, config: ScreenConfig.Progress): CaptureProgressFragment =
            CaptureProgressFragment().apply {
                arguments = newBundle(stepTag, config)
            }
    }
}
