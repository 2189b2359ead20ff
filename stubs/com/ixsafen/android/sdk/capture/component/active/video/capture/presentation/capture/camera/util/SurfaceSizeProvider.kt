// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the choice of the recorded video's size.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util

import android.util.Size

interface SurfaceSizeProvider {
    val videoSize: Size
}
