// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's capture screens (the camera is a device): for each step of the flow it
// shows the in-tree progress screen over the step's overlay for a moment, writes a placeholder
// image in place of the capture, shows the in-tree check screen, and after the last step returns
// the captures. Back leaves the flow with an exit code; a config without a token or steps returns
// an error.
package com.ixsafen.android.sdk.capture.internal.standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.CaptureType
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.FlowProgress
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureCheckFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureProgressFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.ProgressStepActionListener
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.upload.Captures
import java.io.File

class CaptureStandInActivity : AppCompatActivity(), ProgressStepActionListener {

    private lateinit var config: IxsafenConfig
    private var stepIndex = 0
    private val imagePaths = ArrayList<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val config = intent.getSerializableExtra(EXTRA_CONFIG) as? IxsafenConfig
        when {
            config == null -> return finishWithError("No IxsafenConfig given")
            config.sdkToken.isNullOrBlank() -> return finishWithError("No SDK token given")
            config.flowSteps.isEmpty() -> return finishWithError("The flow has no steps")
        }
        this.config = config!!
        setContentView(FrameLayout(this).apply { id = containerId })
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? CaptureProgressFragment)?.setProgressStepActionListener(this)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_EXIT_CODE, ExitCode.USER_LEFT_ACTIVITY))
                finish()
            }
        })
        if (savedInstanceState == null) {
            showProgress()
        } else {
            stepIndex = savedInstanceState.getInt(KEY_STEP_INDEX)
            imagePaths.addAll(savedInstanceState.getStringArrayList(KEY_IMAGE_PATHS).orEmpty())
            // The fragment manager restores the shown screen; a step already captured moves on.
            if (imagePaths.size > stepIndex) handler.postDelayed(::nextStep, CHECK_MS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STEP_INDEX, stepIndex)
        outState.putStringArrayList(KEY_IMAGE_PATHS, imagePaths)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun stepTag() = "step_$stepIndex"

    private fun showProgress() {
        val step = config.flowSteps[stepIndex]
        val fragment = CaptureProgressFragment.newInstance(
            stepTag(),
            ScreenConfig.Progress(screenData(step), R.string.ixsafen_stand_in_capture_progress, CAPTURE_MS)
        )
        supportFragmentManager.beginTransaction().replace(containerId, fragment, stepTag()).commit()
    }

    /**
     * The capture screens require a document type; a face step has none, and its overlay is chosen
     * by its capture type alone, so it goes in as GENERIC.
     */
    private fun screenData(step: FlowStep) =
        step.dataBundle.copy(documentType = step.dataBundle.documentType ?: DocumentType.GENERIC)

    override fun onProgressUpdate(progress: Int, stepTag: String) = Unit

    override fun onProgressStepTimerEnd(stepTag: String) {
        if (stepTag != stepTag() || imagePaths.size > stepIndex) return
        val step = config.flowSteps[stepIndex]
        imagePaths.add(writePlaceholderImage(step.dataBundle.captureType))
        val check = CaptureCheckFragment.newInstance(
            stepTag,
            ScreenConfig.Check(screenData(step), FlowProgress(stepIndex + 1, config.flowSteps.size))
        )
        supportFragmentManager.beginTransaction().replace(containerId, check, stepTag).commitNow()
        check.vibrate()
        handler.postDelayed(::nextStep, CHECK_MS)
    }

    private fun nextStep() {
        stepIndex++
        if (stepIndex < config.flowSteps.size) {
            showProgress()
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CAPTURES, Captures(imagePaths.toList())))
            finish()
        }
    }

    /** A plain grey picture of the capture's shape in place of the camera's image. */
    private fun writePlaceholderImage(captureType: CaptureType): String {
        val (width, height) = if (captureType == CaptureType.DOCUMENT) 856 to 540 else 480 to 640
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val dir = File(cacheDir, "ixsafen").apply { mkdirs() }
        val file = File(dir, "capture_${System.currentTimeMillis()}_$stepIndex.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return file.absolutePath
    }

    private fun finishWithError(message: String) {
        setResult(Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_ERROR, message))
        finish()
    }

    companion object {
        const val EXTRA_CONFIG = "ixsafen_config"
        const val EXTRA_CAPTURES = "ixsafen_captures"
        const val EXTRA_EXIT_CODE = "ixsafen_exit_code"
        const val EXTRA_ERROR = "ixsafen_error"
        private const val KEY_STEP_INDEX = "step_index"
        private const val KEY_IMAGE_PATHS = "image_paths"
        private const val CAPTURE_MS = 1500
        private const val CHECK_MS = 800L

        fun intent(context: Context, config: IxsafenConfig): Intent =
            Intent(context, CaptureStandInActivity::class.java).putExtra(EXTRA_CONFIG, config)
    }
}
