/*
 * Runs a Compose camera capture flow whose whole setup arrives as intent extras, which the
 * companion factory methods write and onCreate reads back. Every factory stores a list of
 * InspectionStepConfig under the steps key, and some add a title and drawable, a plate number or
 * an intro-animation flag. onCreate can show an introduction animation first and then
 * CameraScreen. When CameraScreen reports that all pictures are taken, the activity returns
 * RESULT_OK with any plate recognition results and, for a single step, that step's file, then
 * finishes. The extra keys are private, so callers must build intents through these factories.
 */
package com.syvafen.android.presentation.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionIntroductionAnimation
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.io.File

class CameraActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 added a typed getParcelableArrayListExtra, and the untyped overload is kept for
        // older devices. The trailing !! throws if the steps extra is missing, but every factory
        // below sets it.
        val steps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(STEPS, InspectionStepConfig::class.java)
        } else {
            intent.getParcelableArrayListExtra<InspectionStepConfig>(STEPS)
        }!!
        val plateNumber = getIntent().getStringExtra(PLATE_NUMBER)
        val topInstructionTitle = getIntent().getStringExtra(TOP_INSTRUCTION_TITLE)
        // 0 is the default when the extra is absent, so it becomes null and CameraScreen gets no
        // drawable. A caller that passes 0 on purpose is treated the same way.
        val topInstructionDrawableResId = getIntent().getIntExtra(
            TOP_INSTRUCTION_DRAWABLE,
            0,
        ).takeIf { it != 0 }
        setContent {
            // The initial value is read from the intent only once, inside remember. After the
            // animation's dismiss callback sets it to false, the composition switches to
            // CameraScreen and stays there.
            var showIntroAnimation by remember {
                mutableStateOf(getIntent().getBooleanExtra(INTRO_ANIMATION, false))
            }
            CobaltTheme(showIntroAnimation) {
                if (showIntroAnimation) {
                    ExteriorInspectionIntroductionAnimation(
                        onDismissInstructions = {
                            showIntroAnimation = false
                        },
                    )
                } else {
                    // steps, plate number and the top instruction values all come from the intent
                    // reads above and are captured by this lambda.
                    CameraScreen(
                        steps = steps,
                        plateNumber = plateNumber,
                        topInstructionTitle = topInstructionTitle,
                        topInstructionDrawableResId = topInstructionDrawableResId,
                        onAllPicturesTaken = { plateRecoResults ->
                            val bundle = Bundle()
                            if (plateRecoResults != null) {
                                // The results are stored under a literal key named after another
                                // activity instead of one of the constants below, so whoever reads
                                // the result has to use this exact string. Nothing is stored when
                                // the results are null.
                                bundle.putParcelable(
                                    "ExteriorInspectionActivity.PLATE_RECO_RESULTS", plateRecoResults
                                )
                            }
                            if (steps.size == 1) {
                                bundle.putSerializable(FILE, steps.first().file)
                            }
                            setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                            finish()
                        },
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Every key is prefixed with the class name. FILE is used only for the result intent, and
         * the rest are input extras.
         */
        private const val FILE = "CameraActivity.FILE"
        private const val STEPS = "CameraActivity.STEPS"
        private const val INTRO_ANIMATION = "CameraActivity.INTRO_ANIMATION"
        private const val PLATE_NUMBER = "CameraActivity.PLATE_NUMBER"
        private const val TOP_INSTRUCTION_TITLE = "CameraActivity.TOP_INSTRUCTION_TITLE"
        private const val TOP_INSTRUCTION_DRAWABLE =
            "CameraActivity.TOP_INSTRUCTION_DRAWABLE"

        /**
         * Builds a single step that carries only the target file, with the other three
         * InspectionStepConfig arguments null. No title, drawable, plate number or intro flag is
         * set, so the camera opens directly.
         */
        fun createIntent(context: Context, file: File): Intent {
            return Intent(context, CameraActivity::class.java)
                .putExtras(
                    bundleOf(
                        STEPS to arrayListOf(
                            InspectionStepConfig(
                                file,
                                null,
                                null,
                                null,
                            ),
                        ),
                    ),
                )
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            file: File,
            topInstructionTitle: String,
            instructionDrawableResId: Int,
        ): Intent {
            return Intent(context, CameraActivity::class.java)
                .putExtras(
                    bundleOf(
                        TOP_INSTRUCTION_TITLE to topInstructionTitle,
                        TOP_INSTRUCTION_DRAWABLE to instructionDrawableResId,
                        STEPS to arrayListOf(
                            InspectionStepConfig(
                                file,
                                null,
                                null,
                                null,
                            ),
                        ),
                    ),
                )
        }

        /**
         * frame and title fill the second and fourth InspectionStepConfig arguments of a single
         * step. Either one can stay null.
         */
        fun createInteriorInspectionIntent(
            context: Context,
            file: File,
            title: Int? = null,
            frame: Int? = null,
        ): Intent {
            return Intent(context, CameraActivity::class.java)
                .putExtras(
                    bundleOf(
                        STEPS to arrayListOf(
                            InspectionStepConfig(
                                file,
                                frame,
                                null,
                                title,
                            ),
                        ),
                    ),
                )
        }

        @JvmStatic
        @JvmOverloads
        fun createExteriorInspectionIntent(
            context: Context,
            steps: List<InspectionStepConfig>,
            shouldShowInstructionsAndAnimation: Boolean = false,
            plateNumber: String? = null,
        ): Intent {
            return Intent(context, CameraActivity::class.java)
                .putExtras(
                    bundleOf(
                        INTRO_ANIMATION to shouldShowInstructionsAndAnimation,
                        STEPS to steps,
                        PLATE_NUMBER to plateNumber,
                    ),
                )
        }

        /**
         * ANGLES, FRAMES and EXAMPLES each hold ten drawables, numbered 1 to 10 in the same order.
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
            R.drawable.ic_camera_car_angle_10,
        )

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
            R.drawable.camera_car_frame_10,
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
            R.drawable.camera_example_10,
        )
    }
}
