// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the wrapper around the device camera (the camera is a device; nothing here opens one).
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper

import android.view.Surface

interface CameraWrapper {
    fun findSelfieCamera(onSuccess: () -> Unit, onError: (String) -> Unit)
    fun initCaptureSession(
        previewSurface: Surface,
        recordingSurface: Surface,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    )
    fun resetCaptureSession(previewSurface: Surface, recordingSurface: Surface)
    fun setPreviewMode(targetSurfaces: Array<Surface>)
    fun setRecordingMode(targetSurfaces: Array<Surface>)
    fun stopPreview()
    fun closeCamera()
    fun cleanup()
}
