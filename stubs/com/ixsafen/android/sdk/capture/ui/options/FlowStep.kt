// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for one step of a custom flow, as the step builders make it.
package com.ixsafen.android.sdk.capture.ui.options

import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import java.io.Serializable

data class FlowStep(
    val dataBundle: CaptureStepDataBundle,
    val showIntro: Boolean = true,
    val recordAudio: Boolean = false
) : Serializable
