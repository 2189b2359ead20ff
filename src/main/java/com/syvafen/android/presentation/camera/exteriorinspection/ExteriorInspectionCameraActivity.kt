/*
 * Runs a step-by-step exterior photo capture on top of CameraxActivity. Each step from the intent
 * supplies the file to write and optional overlay, angle and example drawables. onCreate picks a
 * layout from the screen aspect ratio, reads the extras, restores the step index and instructions
 * flag, shows the first step, then calls init, which attaches a TextCameraAnalyser only when a
 * plate number was passed. For each shot, onBitmapPreviewCaptured shows the spinner,
 * onBitmapCaptured saves to the current step's file, and onPictureFileSaved advances. After the
 * last step the activity finishes with RESULT_OK, adding the analyser's final result when there is
 * one.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.ZoomState
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.CameraxActivity
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import java.io.File
import java.util.ArrayList

class ExteriorInspectionCameraActivity: CameraxActivity() {

    private val instructionFrameLayout by bind<FrameLayout>(R.id.camera_instruction_framelayout)
    private val instructionAngleView by bind<ImageView>(R.id.camera_angle)
    private val saveProgressView by bind<View>(android.R.id.progress)
    private val carFrame: ImageView by bind(R.id.camera_car_frame)
    private val carExample: ImageView by bind(R.id.camera_example)
    private val carPlateComposeView by bind<ComposeView>(R.id.camera_car_plate_compose)
    private val showcaseViewGroup by bind<ViewGroup>(R.id.showcase)
    private val showcaseCameraAngle by bind<ImageView>(R.id.showcase_camera_angle)
    private val showcaseButton by bind<Button>(R.id.bottom_bar_next)

    /**
     * Index into steps for the shot being taken. It is saved and restored across recreation, and
     * moveToNextStep finishes the activity rather than raising it past steps.lastIndex.
     */
    private var currentStepIndex = 0
    private lateinit var steps: ArrayList<ExteriorInspectionStepConfig>
    private lateinit var previewFile: File
    /**
     * Starts from the intent extra, but a saved value overrides it, so a showcase dismissed before
     * rotation stays hidden.
     */
    private var showInstructions = false

    /**
     * Position in ANGLES for the showcase loop, independent of currentStepIndex; it wraps from 9
     * back to 0.
     */
    private var showcaseCurrentStepIndex = 0
    /**
     * Self-reposting loop body created in bindInstructions; stopShowcaseAnimation removes it and
     * sets this to null.
     */
    private var showcaseRunnable: Runnable? = null

    /**
     * Non-null only when a plate number was supplied; its computeFinalResult decides whether the
     * finishing intent carries plate recognition results.
     */
    private var textCameraAnalyser: TextCameraAnalyser? = null

    var plateNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val displayMetrics: DisplayMetrics = this.resources.displayMetrics
        // For example, 2400x1080 gives 2.22 and uses the standard layout, while 1280x800 gives 1.6
        // and uses the small-ratio layout, as does any landscape metric where height is below
        // width.
        val deviceRatio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels

        Timber.i("device ratio : $deviceRatio", mapOf("device_ratio" to deviceRatio))

        if (deviceRatio < 1.7f) {
            setContentView(R.layout.activity_camerax_exterior_inspection_small_ratio)
        } else {
            setContentView(R.layout.activity_camerax_exterior_inspection)
        }

        // The steps extra is required: a missing list throws here, and an empty one throws on
        // first() below.
        steps = intent.getParcelableArrayListExtra(STEPS)!!
        // A step file at /x/a.jpg gives /x/a.jpg.preview.jpg.
        previewFile = File(steps.first().file.path + ".preview.jpg")
        plateNumber = intent.getStringExtra(PLATE_NUMBER)
        showInstructions = intent.getBooleanExtra(EXTERIOR_INSPECTION_INSTRUCTIONS, false)
        if(savedInstanceState != null) {
            currentStepIndex = savedInstanceState.getInt(CURRENT_STEP, 0)
            showInstructions = savedInstanceState.getBoolean(EXTERIOR_INSPECTION_INSTRUCTIONS, showInstructions)
        }
        // These calls come after the extras are read: updateStep indexes steps with the restored
        // index, and init reads plateNumber through setCameraAnalyser.
        bindInstructions()
        updateStep()
        init()
    }

    override fun init() {
        super.init()
        setCameraAnalyser()
    }

    /**
     * Without a plate number no analyser is set, so textCameraAnalyser stays null and the last
     * step finishes with a bare RESULT_OK.
     */
    private fun setCameraAnalyser() {
        if (plateNumber != null) {
            textCameraAnalyser = TextCameraAnalyser(plateNumber!!)
            setCameraAnalyser(textCameraAnalyser!!)
        }
    }

    companion object {

        private const val STEPS = "ExteriorInspectionActivity.STEPS"
        private const val CURRENT_STEP = "ExteriorInspectionActivity.CURRENT_STEP"
        private const val PLATE_NUMBER = "ExteriorInspectionActivity.PLATE_NUMBER"
        private const val EXTERIOR_INSPECTION_INSTRUCTIONS = "ExteriorInspectionActivity.EXTERIOR_INSPECTION_INSTRUCTIONS"
        private const val PLATE_RECO_RESULTS = "ExteriorInspectionActivity.PLATE_RECO_RESULTS"

        @JvmStatic
        fun createIntent(
            context: Context,
            steps: ArrayList<ExteriorInspectionStepConfig>,
            plateNumber: String? = null,
            showInstructions: Boolean = false
        ): Intent {
            // A null plateNumber is still put into the bundle; onCreate then reads it back as
            // null, so no analyser is attached.
            return Intent(context, ExteriorInspectionCameraActivity::class.java).putExtras(
                bundleOf(
                    STEPS to steps,
                    PLATE_NUMBER to plateNumber,
                    EXTERIOR_INSPECTION_INSTRUCTIONS to showInstructions
                )
            )
        }

        /**
         * Ten angle drawables that the showcase cycles through at 700 ms per frame.
         */
        val ANGLES = arrayOf(
            R.drawable.ic_camera_car_angle_1,
            R.drawable.ic_camera_car_angle_2,
            R.drawable.ic_camera_car_angle_3,
            R.drawable.ic_camera_car_angle_4,
            R.drawable.ic_camera_car_angle_5,
            R.drawable.ic_camera_car_angle_6,
            R.drawable.ic_camera_car_angle_7,
            R.drawable.ic_camera_car_angle_8,
            R.drawable.ic_camera_car_angle_9,
            R.drawable.ic_camera_car_angle_10)

        /**
         * Only FRAMES[0] is read in this class; a step whose overlay equals it is treated as the
         * plate step.
         */
        val FRAMES = arrayOf(
            R.drawable.camera_car_frame_1,
            R.drawable.camera_car_frame_2,
            R.drawable.camera_car_frame_3,
            R.drawable.camera_car_frame_4,
            R.drawable.camera_car_frame_5,
            R.drawable.camera_car_frame_6,
            R.drawable.camera_car_frame_7,
            R.drawable.camera_car_frame_8,
            R.drawable.camera_car_frame_9,
            R.drawable.camera_car_frame_10
        )

        val EXAMPLES = arrayOf(
            R.drawable.camera_example_1,
            R.drawable.camera_example_2,
            R.drawable.camera_example_3,
            R.drawable.camera_example_4,
            R.drawable.camera_example_5,
            R.drawable.camera_example_6,
            R.drawable.camera_example_7,
            R.drawable.camera_example_8,
            R.drawable.camera_example_9,
            R.drawable.camera_example_10
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Mirrors the two values that onCreate restores from savedInstanceState.
        outState.putInt(CURRENT_STEP, currentStepIndex)
        outState.putBoolean(EXTERIOR_INSPECTION_INSTRUCTIONS, showInstructions)
        super.onSaveInstanceState(outState)
    }

    override fun onCameraControllerReady() {
        super.onCameraControllerReady()
        enableAutomaticTorch()
    }

    override fun onZoomChange(zoomState: ZoomState) {
        super.onZoomChange(zoomState)
        // The zoom state is only inspected for logging; nothing on screen changes here.
        bindZoom()
    }

    override fun onDestroy() {
        // Removes the pending callback so the self-reposting showcase loop cannot run again after
        // destruction.
        stopShowcaseAnimation()
        super.onDestroy()
    }

    /**
     * The target file is picked with currentStepIndex at capture time; the index only advances in
     * onPictureFileSaved, so the shot and its file belong to the same step.
     */
    override fun onBitmapCaptured(uncompressedBitmap: Bitmap, rotation: Int) {
        super.onBitmapCaptured(uncompressedBitmap, rotation)

        // Save Photo for the current step
        saveToFile(
            file = steps[currentStepIndex].file,
            uncompressedBitmap = uncompressedBitmap,
            rotationDegrees = rotation
        )
    }

    override fun onBitmapPreviewCaptured(previewBitmap: Bitmap) {
        super.onBitmapPreviewCaptured(previewBitmap = previewBitmap)
        // The instructions are hidden behind the progress view until onPictureFileSaved calls
        // hideLoading.
        showLoading()
    }

    override fun onPictureFileSaved(file: File) {
        super.onPictureFileSaved(file)
        // On the last step this finishes the activity, and hideLoading still runs afterwards on
        // the finishing views.
        moveToNextStep()
        hideLoading()
    }

    override fun setUpTapToFocus() {
        super.setUpTapToFocus()
        // The listener returns the preview's own dispatch result, so the overlay consumes a touch
        // only when the preview does.
        val previewView = carFrame
        // Forward touches on the car frame overlay to the camera preview.
        previewView.setOnTouchListener { _, motionEvent ->
            return@setOnTouchListener cameraPreview.dispatchTouchEvent(motionEvent)
        }
    }

    private fun bindZoom() {
        // Falls back to 1.0 when the controller or its zoom state is absent, which skips the log.
        val minimumZoomLevel = cameraController?.zoomState?.value?.minZoomRatio ?: 1.0f
        if (minimumZoomLevel < 1.0f) {
            Timber.i("Camera has wide angle lens $minimumZoomLevel", mapOf("minZoomRation" to minimumZoomLevel))
        }
    }

    private fun bindInstructions() {
        if(showInstructions) {
            showcaseViewGroup.visibility = View.VISIBLE
        } else {
            showcaseViewGroup.visibility = View.GONE
        }
        // Each run shows the current angle, advances the index and posts itself again. The loop is
        // started whether or not the showcase is visible.
        showcaseRunnable = Runnable {
            showcaseCameraAngle.setImageResource(ANGLES[showcaseCurrentStepIndex])
            increaseShowcaseAnimationIndex()
            startShowcaseAnimation()
        }
        startShowcaseAnimation()
        // Clearing showInstructions lets onSaveInstanceState keep the showcase hidden after
        // recreation. The angle loop keeps running until onDestroy.
        showcaseButton.setOnClickListener {
            showcaseViewGroup.visibility = View.GONE
            showInstructions = false
        }
    }

    private fun increaseShowcaseAnimationIndex() {
        // With ten angles, index 9 gives 9 + 1 >= 10, so it resets to 0; otherwise it increments.
        if(showcaseCurrentStepIndex + 1 >= ANGLES.size) {
            showcaseCurrentStepIndex = 0
        } else {
            showcaseCurrentStepIndex += 1
        }
    }

    private fun startShowcaseAnimation() {
        showcaseCameraAngle.postDelayed(showcaseRunnable, 700)
    }

    private fun stopShowcaseAnimation() {
        // takeIf skips the removal when no runnable is held. removeCallbacks returns a non-null
        // Boolean, so the also block always clears the field after a removal.
        showcaseCameraAngle
            .takeIf { showcaseRunnable != null }
            ?.removeCallbacks(showcaseRunnable)
            ?.also {
                showcaseRunnable = null
            }
    }

    private fun showLoading() {
        // INVISIBLE keeps the instruction layout's space, so the screen does not shift while
        // saving.
        saveProgressView.visibility = View.VISIBLE
        instructionFrameLayout.visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        instructionFrameLayout.visibility = View.VISIBLE
        saveProgressView.visibility = View.INVISIBLE
    }

    private fun moveToNextStep() {
        // With three steps, index 2 equals lastIndex, so the third saved photo ends the flow
        // instead of advancing.
        if (currentStepIndex == steps.lastIndex) {
            val result = textCameraAnalyser?.computeFinalResult()
            if (result != null) {
                setResult(Activity.RESULT_OK, Intent().putExtras(bundleOf(
                    PLATE_RECO_RESULTS to result
                )))
            } else {
                setResult(Activity.RESULT_OK)
            }

            finish()
            return
        }
        currentStepIndex += 1
        updateStep()
    }

    private fun updateStep() {
        // Each call resets every overlay view from the step config, so nothing from the previous
        // step lingers except an unchanged angle image.
        val stepConfig = steps[currentStepIndex]
        updateCarPlateVisibility(stepConfig)
        updateCarFrame(stepConfig)
        updateCarSpotlight(stepConfig)
        updateCarExample(stepConfig)
    }

    private fun updateCarExample(stepConfig: ExteriorInspectionStepConfig) {
        // A null exampleResId hides the example but keeps its layout space.
        stepConfig.exampleResId?.also {
            carExample.setImageResource(it)
            carExample.visibility = View.VISIBLE
        } ?: run {
            carExample.visibility = View.INVISIBLE
        }
    }

    private fun updateCarSpotlight(stepConfig: ExteriorInspectionStepConfig) {
        // A null angleResId leaves the previous step's angle image in place.
        stepConfig.angleResId?.also {
            instructionAngleView.setImageResource(it)
        }
    }

    private fun updateCarFrame(stepConfig: ExteriorInspectionStepConfig) {
        stepConfig.overlayResId?.also {
            carFrame.setImageResource(it)
            carFrame.visibility = View.VISIBLE
        } ?: run {
            carFrame.visibility = View.INVISIBLE
        }
    }

    private fun updateCarPlateVisibility(stepConfig: ExteriorInspectionStepConfig) {
        stepConfig.overlayResId?.also { overlayResId ->
            if (overlayResId == FRAMES[0]) {
                this.plateNumber?.also { plateNumber ->
                    if (plateNumber.isNotBlank()) {
                        carPlateComposeView.setContent {
                            CobaltTheme {
                                CarPlateSquare(carPlate = this@ExteriorInspectionCameraActivity.plateNumber!!)
                            }
                        }
                        carPlateComposeView.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }

        carPlateComposeView.visibility = View.GONE
    }
}
