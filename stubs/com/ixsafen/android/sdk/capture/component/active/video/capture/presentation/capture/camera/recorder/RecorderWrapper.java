// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the wrapper around the video recorder (written in Java so that Kotlin reads its
// getters as properties and can override them as functions, as the callers do).
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder;

import android.view.Surface;

public interface RecorderWrapper {
    String getVideoFilePath();

    Surface getMediaRecorderSurface();

    void initialize(boolean audioEnabled);

    void reset();

    void startRecording();

    void stopRecording();

    void releaseRecorder();
}
