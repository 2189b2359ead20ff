// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the check whether the recorder can keep one input surface across recordings.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface

import android.os.Build

class IsPersistentSurfaceSupportedUseCase {
    /** Persistent input surfaces (MediaCodec.createPersistentInputSurface) came with API 23. */
    operator fun invoke(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
