/*
 * Runs a selfie video capture by coordinating a camera wrapper, a media recorder wrapper and a
 * face detector. initialize must come first, because it stores the preview surface that reset and
 * startRecording reuse and prepares the recorder before the capture session is built from both
 * surfaces. The face detector is set up only after the session opens. startRecording points the
 * session at both surfaces, and reset either rebuilds the session or switches it back to preview
 * only, depending on persistent surface support.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import android.view.Surface
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.RecorderWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface.IsPersistentSurfaceSupportedUseCase
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.AutoFitPreviewView

internal class IxsafenCameraControllerImpl(
    private val cameraWrapper: CameraWrapper,
    private val recorderWrapper: RecorderWrapper,
    private val isPersistentSurfaceSupportedUseCase: IsPersistentSurfaceSupportedUseCase,
    private val faceDetector: FaceDetectorAvc,
) : IxsafenCameraController {

    /**
     * Assigned only in initialize; calling reset or startRecording earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var previewSurface: Surface

    override fun findSelfieCamera(onSuccess: () -> Unit, onError: (String) -> Unit) {
        cameraWrapper.findSelfieCamera(onSuccess, onError)
    }

    override fun getVideoFilePath(): String = recorderWrapper.videoFilePath

    override fun initialize(
        previewView: AutoFitPreviewView,
        withAudio: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        previewSurface = previewView.surface
        // Must run before initCaptureSession, which reads mediaRecorderSurface as its recording
        // target.
        recorderWrapper.initialize(withAudio)
        cameraWrapper.initCaptureSession(
            previewSurface = previewSurface,
            recordingSurface = recorderWrapper.mediaRecorderSurface,
            onSuccess = {
                faceDetector.initialize(previewView)
                onSuccess()
            },
            onError = onError
        )
    }

    override fun onDestroy() {
        cameraWrapper.cleanup()
        faceDetector.close()
    }

    override fun onStop() {
        faceDetector.onStop()
        cameraWrapper.closeCamera()
        recorderWrapper.releaseRecorder()
    }

    override fun reset() {
        recorderWrapper.reset()
        // Without a persistent recorder surface the capture session has to be rebuilt
        if (!isPersistentSurfaceSupportedUseCase()) {
            cameraWrapper.resetCaptureSession(
                previewSurface = previewSurface,
                recordingSurface = recorderWrapper.mediaRecorderSurface
            )
        } else {
            // With a persistent surface the existing session is kept and only retargeted to the
            // preview surface alone.
            cameraWrapper.setPreviewMode(targetSurfaces = arrayOf(previewSurface))
        }
    }

    override fun startRecording() {
        // The session is switched to feed both preview and recorder surfaces before the recorder
        // itself is started.
        cameraWrapper.setRecordingMode(
            targetSurfaces = arrayOf(
                previewSurface, recorderWrapper.mediaRecorderSurface
            )
        )
        recorderWrapper.startRecording()
    }

    override fun stopRecording() {
        recorderWrapper.stopRecording()
        cameraWrapper.stopPreview()
    }
}
