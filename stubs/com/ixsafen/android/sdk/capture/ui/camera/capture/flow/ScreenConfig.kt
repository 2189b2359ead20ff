// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the configuration of the flow screens the SDK's fragments read from their arguments.
package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import java.io.Serializable

sealed class ScreenConfig : Serializable {
    abstract val documentData: CaptureStepDataBundle

    /** The check mark shown once a capture is taken. */
    data class Check(
        override val documentData: CaptureStepDataBundle,
        val flowProgress: FlowProgress? = null
    ) : ScreenConfig()

    /** A timed step with a progress bar over the capture overlay. */
    data class Progress(
        override val documentData: CaptureStepDataBundle,
        @StringRes val mainStringResId: Int,
        val timerMs: Int
    ) : ScreenConfig()

    /** The preview of a recorded video with confirm and discard buttons. */
    data class Result(
        override val documentData: CaptureStepDataBundle,
        val mediaUri: String,
        @StringRes val confirmButtonResId: Int,
        @StringRes val dismissButtonResId: Int
    ) : ScreenConfig()

    /** The instructions before a capture; the alternative texts are for folded documents. */
    data class CaptureInfo(
        val metaData: CaptureStepDataBundle,
        @StringRes val mainStringResId: Int,
        @StringRes val mainAlternativeStringResId: Int? = null,
        @StringRes val secondaryStringResId: Int? = null,
        @StringRes val secondaryAlternativeStringResId: Int? = null
    ) : ScreenConfig() {
        override val documentData: CaptureStepDataBundle get() = metaData
    }
}

/** Step [stepNumber] (from 1) of [totalSteps]. */
data class FlowProgress(val stepNumber: Int, val totalSteps: Int) : Serializable

/** Which document outline a capture info screen shows. */
sealed class DocumentOverlay : Serializable {
    data class Hardcoded(@DrawableRes val drawableResId: Int) : DocumentOverlay()
    object Auto : DocumentOverlay()
    object None : DocumentOverlay()
}
