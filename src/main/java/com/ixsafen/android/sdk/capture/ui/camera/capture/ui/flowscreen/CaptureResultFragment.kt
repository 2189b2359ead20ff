/*
 * Shows a recorded video for review, with confirm and discard buttons that report the step id from
 * the arguments to a weakly held listener. The player is set up on every resume when the media
 * file exists, stopped on pause and released when the view is destroyed. A missing file or a
 * player error disables confirm and shows an error dialog whose button triggers discard. The
 * alertDialog field holds the dialog currently shown, so a new one replaces the old and onDestroy
 * dismisses it.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.widget.Button
import com.ixsafen.android.sdk.capture.ui.widget.ScalableVideoPlayerListener
import com.ixsafen.android.sdk.capture.ui.widget.ScalableVideoPlayerView
import com.ixsafen.android.sdk.capture.utils.showErrorDialog
import java.io.File
import java.lang.ref.WeakReference

class CaptureResultFragment : FlowFragment(), ScalableVideoPlayerListener {

    private lateinit var screenConfig: ScreenConfig.Result
    private var resultActionListener: WeakReference<ResultStepActionListener>? = null
    private var alertDialog: AlertDialog? = null

    override fun getLayoutId() = R.layout.ixsafen_fragment_flow_capture_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkController.getInstance().getSdkComponent().inject(this)
        // Without a Result config the lateinit field stays unset and onViewCreated throws on first
        // access.
        getScreenConfig<ScreenConfig.Result>()?.let { screenConfig = it }
    }

    override fun onDestroy() {
        resultActionListener?.clear()
        // Dismissing here keeps a shown error dialog from outliving the fragment.
        alertDialog?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview)!!.release()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The media URI is checked as a plain file path. When the file is absent, takeIf yields
        // null and the elvis branch reports the video as missing. The apply block always returns
        // the view, so the error path runs only for a missing file.
        screenConfig.mediaUri.takeIf { File(it).exists() }?.let {
            requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview)!!.apply {
                setListener(this@CaptureResultFragment)
                initPlayer(screenConfig.mediaUri)
                setMirrorVideo(false)
            }
        } ?: onVideoNotFound()
    }

    override fun onPause() {
        // Stopping here and re-initialising in onResume means playback restarts from the player's
        // setup after each pause.
        requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview)!!.stop()
        super.onPause()
    }

    override fun onVideoStarted() {
        // no-op
    }

    override fun onVideoPaused() {
        // no-op
    }

    override fun onVideoFinished() {
        // no-op
    }

    /**
     * Playback errors are handled the same way as a missing file.
     */
    override fun onVideoError() {
        onVideoNotFound()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Button labels come from the config, so the config fixes both wording and meaning of the
        // two actions.
        requireView().findViewById<Button>(R.id.btnFirstAction)!!.text =
            getString(screenConfig.confirmButtonResId)

        requireView().findViewById<Button>(R.id.btnSecondAction)!!.text =
            getString(screenConfig.dismissButtonResId)

        requireView().findViewById<Button>(R.id.btnFirstAction)!!.setOnClickListener {
            resultActionListener?.get()?.onResultStepConfirmAction(
                checkNotNull(arguments?.getString("KEY_FLOW_STEP_ID"))
            )
        }

        requireView().findViewById<Button>(R.id.btnSecondAction)!!.setOnClickListener {
            resultActionListener?.get()?.onResultStepDiscardAction(
                checkNotNull(arguments?.getString("KEY_FLOW_STEP_ID"))
            )
        }
    }

    private fun onVideoNotFound() {
        // Dismissing first keeps repeated failures, for example on each resume, from stacking
        // dialogs.
        alertDialog?.dismiss()
        // Confirm stays disabled for the rest of this view, so a step without a playable video can
        // only be discarded.
        requireView().findViewById<Button>(R.id.btnFirstAction)!!.isEnabled = false
        alertDialog = showErrorDialog(
            messageRes = R.string.ixsafen_video_confirmation_error_no_video,
            positiveButtonTextRes = R.string.ixsafen_video_confirmation_button_secondary
        ) {
            it.dismiss()
            // Closing the dialog also discards the step, the same action as the second button.
            resultActionListener?.get()?.onResultStepDiscardAction(
                checkNotNull(arguments?.getString("KEY_FLOW_STEP_ID"))
            )
        }
    }

    /**
     * Only weakly held, so the listener must be kept alive by the caller for clicks to reach it.
     */
    fun setResultActionListener(resultActionListener: ResultStepActionListener) {
        this.resultActionListener = WeakReference(resultActionListener)
    }

    companion object {
        /**
         * The returned fragment reads its step id from these arguments when reporting button
         * actions.
         */
        fun newInstance(stepTag: String, config: ScreenConfig.Result): CaptureResultFragment =
            CaptureResultFragment().apply {
                arguments = newBundle(stepTag, config)
            }
    }
}
