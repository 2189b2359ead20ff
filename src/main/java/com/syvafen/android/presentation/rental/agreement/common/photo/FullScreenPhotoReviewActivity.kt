/*
 * Shows an inspection step's photo full screen and lets the user keep it or retake it. Callers
 * build the launch intent with create, which packs the step config and position. The result starts
 * as canceled, and only the retake action replaces it with OK plus the same step config. The
 * caller can read that config back with getStepConfig, which works on both launch and result
 * intents.
 */
package com.syvafen.android.presentation.rental.agreement.common.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.rental.agreement.common.photo.composable.FullScreenPhotoReviewScreen
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.timber.Timber

class FullScreenPhotoReviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the UI exists, so navigating up, keeping the photo or pressing back all
        // report canceled to the caller.
        setResult(Activity.RESULT_CANCELED)

        // Crashes on start if the intent carries no step config, so launches are expected to go
        // through create.
        val stepConfig = getStepConfig(intent)!!
        setContent {
            FullScreenPhotoReviewScreen(
                onTopBarNavigationClick = remember(this@FullScreenPhotoReviewActivity) { { upOrFinish() } },
                stepConfig = stepConfig,
                onRetakePhotoClick = {
                    val data = Intent()
                        .putExtra(ARG_STEP_CONFIG, stepConfig)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                },
                onKeepPhotoClick = remember(this@FullScreenPhotoReviewActivity) { { finish() } },
            )
        }
    }

    companion object {
        private const val ARG_STEP_CONFIG = "FullScreenPhotoReviewActivity.STEP_CONFIG"
        private const val ARG_POSITION = "FullScreenPhotoReviewActivity.POSITION"

        fun create(
            context: Context,
            stepConfig: InspectionStepConfig,
            currentIndex: Int,
        ): Intent = Intent(context, FullScreenPhotoReviewActivity::class.java)
            .putExtra(ARG_STEP_CONFIG, stepConfig)
            .putExtra(ARG_POSITION, currentIndex)

        // Uses the typed lookup on API 33+, falling back to the untyped one if it is unavailable or fails.
        fun getStepConfig(intent: Intent?): InspectionStepConfig? = intent?.let {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra(ARG_STEP_CONFIG, InspectionStepConfig::class.java)
                } else {
                    // The safe cast yields null when the extra is absent or holds another
                    // Parcelable type.
                    it.getParcelableExtra<Parcelable>(ARG_STEP_CONFIG) as? InspectionStepConfig
                }
            } catch (e: Throwable) {
                // After logging, the untyped lookup is retried, so a typed-lookup failure still
                // returns the config or null instead of throwing.
                Timber.e(e, "Error while trying to use new getParcelable method")
                it.getParcelableExtra<Parcelable>(ARG_STEP_CONFIG) as? InspectionStepConfig
            }
        }
    }
}
