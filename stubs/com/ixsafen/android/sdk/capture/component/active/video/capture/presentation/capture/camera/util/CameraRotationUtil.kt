// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the rotation of the camera sensor relative to the screen.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util

interface CameraRotationUtil {
    /** Degrees the recorded video must be turned to play upright. */
    val orientationHint: Int
}
