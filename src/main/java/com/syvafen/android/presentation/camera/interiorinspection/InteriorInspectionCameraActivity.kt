/*
 * Shows the inspection camera screen for one step and returns the captured file to the caller. A
 * caller builds the launch intent with createIntent, which packs the file and optional ids into an
 * ExteriorInspectionStepConfig with no overlay. onCreate unpacks that config and passes it to
 * InspectionCameraScreen. The screen's callback sets RESULT_OK with the file as the result and
 * closes the activity.
 */
package com.syvafen.android.presentation.camera.interiorinspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionStepConfig
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.timber.Timber
import java.io.File

class InteriorInspectionCameraActivity : BaseActivity() {

    companion object {
        /**
         * Both keys are prefixed with the class name so they do not collide with other extras in
         * the same intent.
         */
        private const val EXTRA_STEP = "InteriorInspectionCameraActivity.EXTRA_STEP"
        private const val EXTRA_FILE = "InteriorInspectionCameraActivity.EXTRA_FILE"

        /**
         * overlayResId is always null for steps built here, and the example and angle ids default
         * to null when omitted.
         */
        fun createIntent(
            context: Context,
            file: File,
            exampleResId: Int? = null,
            angleResId: Int? = null
        ): Intent {
            return Intent(context, InteriorInspectionCameraActivity::class.java).putExtras(
                bundleOf(
                    EXTRA_STEP to ExteriorInspectionStepConfig(
                        file = file,
                        overlayResId = null,
                        exampleResId = exampleResId,
                        angleResId = angleResId,
                    )
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 33 and later the typed lookup is used, and older versions use the deprecated call
        // with a safe cast. The trailing !! throws NullPointerException if the extra is missing or
        // of another type, so launching without createIntent fails in onCreate.
        val step = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    EXTRA_STEP, ExteriorInspectionStepConfig::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_STEP) as? ExteriorInspectionStepConfig
            }
        } catch (e: Throwable) {
            // Falls back to the untyped lookup if the typed API fails.
            Timber.e(e, "Error while trying to use new getParcelable method")
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_STEP) as? ExteriorInspectionStepConfig
        }!!

        setContent {
            CobaltTheme {
                // Keying remember on the activity keeps the same callback across recompositions
                // instead of creating a new lambda each time.
                val onResult = remember(this@InteriorInspectionCameraActivity) {
                    { file: File ->
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FILE, file))
                        // setResult comes before finish so the caller receives RESULT_OK with the
                        // file extra.
                        finish()
                    }
                }
                InspectionCameraScreen(step, onResult)
            }
        }
    }
}
