/*
 * Recorder wrapper that creates a plain MediaRecorder and leaves its setup to the shared
 * configureMediaRecorder in the base class.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder

import android.content.Context
import android.media.MediaRecorder
import android.view.Surface
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.CameraRotationUtil
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.SurfaceSizeProvider

internal class LollipopRecorderWrapper(
    context: Context,
    surfaceSizeProvider: SurfaceSizeProvider,
    cameraRotationUtil: CameraRotationUtil
) : RecorderWrapperCommon(context, surfaceSizeProvider, cameraRotationUtil) {

    /**
     * Only valid after initialize; a null recorder makes requireNotNull throw
     * IllegalArgumentException.
     */
    override fun getMediaRecorderSurface(): Surface = requireNotNull(mediaRecorder).run { surface }

    override fun initialize(audioEnabled: Boolean) {
        // The audioEnabled flag is forwarded unchanged to the shared configuration.
        mediaRecorder = MediaRecorder().apply {
            configureMediaRecorder(this, audioEnabled)
        }
    }
}
