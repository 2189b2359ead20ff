// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the face detectors that watch the camera preview during a video capture.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.AutoFitPreviewView

interface FaceDetectorAvc {
    fun initialize(previewView: AutoFitPreviewView)
    fun onStop()
    fun close()
}

/** The detector built on ML Kit (not served on Maven Central). */
interface FaceDetectorAvcMLKit : FaceDetectorAvc

/** The detector built on TensorFlow Lite. */
interface FaceDetectorAvcTflite : FaceDetectorAvc
