// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the builder of face capture steps (photo, video, motion).
package com.ixsafen.android.sdk.capture.ui.camera.face.stepbuilder

import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.CaptureType
import com.ixsafen.android.sdk.capture.ui.options.FlowStep

class FaceCaptureStepBuilder private constructor(private val captureType: CaptureType) {
    private var showIntro = true
    private var recordAudio = false

    fun withIntro(showIntro: Boolean) = apply { this.showIntro = showIntro }

    fun withAudio(recordAudio: Boolean) = apply { this.recordAudio = recordAudio }

    fun build() = FlowStep(CaptureStepDataBundle(captureType), showIntro, recordAudio)

    companion object {
        @JvmStatic
        fun forPhoto() = FaceCaptureStepBuilder(CaptureType.FACE)

        @JvmStatic
        fun forVideo() = FaceCaptureStepBuilder(CaptureType.VIDEO)

        /** A motion capture is a recorded face video. */
        @JvmStatic
        fun forMotion() = FaceCaptureStepBuilder(CaptureType.VIDEO)
    }
}
