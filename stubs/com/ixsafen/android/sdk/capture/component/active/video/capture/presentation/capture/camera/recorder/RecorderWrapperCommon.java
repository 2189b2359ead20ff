// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the recorder set-up shared by the recorder wrappers: an android MediaRecorder that
// records the camera's surface (and the microphone when asked) into one MPEG-4 file.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Size;

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.CameraRotationUtil;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.SurfaceSizeProvider;

import java.io.File;
import java.io.IOException;

public abstract class RecorderWrapperCommon implements RecorderWrapper {
    private static final int VIDEO_BIT_RATE = 3_000_000;
    private static final int VIDEO_FRAME_RATE = 30;

    protected final Context context;
    private final SurfaceSizeProvider surfaceSizeProvider;
    private final CameraRotationUtil cameraRotationUtil;
    private final String videoFilePath;
    private boolean audioEnabled;
    protected MediaRecorder mediaRecorder;

    protected RecorderWrapperCommon(Context context, SurfaceSizeProvider surfaceSizeProvider,
                                    CameraRotationUtil cameraRotationUtil) {
        this.context = context;
        this.surfaceSizeProvider = surfaceSizeProvider;
        this.cameraRotationUtil = cameraRotationUtil;
        this.videoFilePath = new File(context.getCacheDir(), "ixsafen_video.mp4").getAbsolutePath();
    }

    @Override
    public String getVideoFilePath() {
        return videoFilePath;
    }

    /** Sets sources, output and encoders, then prepares the recorder. */
    protected void configureMediaRecorder(MediaRecorder recorder, boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        if (audioEnabled) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videoFilePath);
        Size size = surfaceSizeProvider.getVideoSize();
        recorder.setVideoSize(size.getWidth(), size.getHeight());
        recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        recorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audioEnabled) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOrientationHint(cameraRotationUtil.getOrientationHint());
        try {
            recorder.prepare();
        } catch (IOException e) {
            throw new IllegalStateException("MediaRecorder could not be prepared", e);
        }
    }

    /** Drops the current recording and makes a new recorder with the same settings. */
    @Override
    public void reset() {
        releaseRecorder();
        initialize(audioEnabled);
    }

    @Override
    public void startRecording() {
        requireRecorder().start();
    }

    @Override
    public void stopRecording() {
        requireRecorder().stop();
    }

    @Override
    public void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private MediaRecorder requireRecorder() {
        if (mediaRecorder == null) {
            throw new IllegalStateException("initialize was not called");
        }
        return mediaRecorder;
    }
}
