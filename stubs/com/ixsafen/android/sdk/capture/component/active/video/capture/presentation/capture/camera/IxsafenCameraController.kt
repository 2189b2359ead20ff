// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the camera controller of the video capture (the camera is a device).
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.AutoFitPreviewView

interface IxsafenCameraController {
    fun findSelfieCamera(onSuccess: () -> Unit, onError: (String) -> Unit)
    fun getVideoFilePath(): String
    fun initialize(previewView: AutoFitPreviewView, withAudio: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit)
    fun onDestroy()
    fun onStop()
    fun reset()
    fun startRecording()
    fun stopRecording()
}
