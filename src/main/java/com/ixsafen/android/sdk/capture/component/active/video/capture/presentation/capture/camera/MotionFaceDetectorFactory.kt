/*
 * Chooses between two injected face detector instances for motion capture and tracks which one was
 * picked as an analytics event. Each call returns one of the same two instances and sends a new
 * event.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvcMLKit
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvcTflite
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics

internal class MotionFaceDetectorFactory(
    private val analytics: IxsafenAnalytics,
    private val faceDetectorAvcMLKit: FaceDetectorAvcMLKit,
    private val faceDetectorAvcTflite: FaceDetectorAvcTflite,
) {

    /**
     * true yields the ML Kit detector, tracked as "MLKit"; false yields the TFLite detector,
     * tracked as "TFLite".
     */
    fun create(useMLKit: Boolean): FaceDetectorAvc = if (useMLKit) {
        analytics.track(AvcAnalyticsEvent.MotionFaceDetector("MLKit"))
        faceDetectorAvcMLKit
    } else {
        analytics.track(AvcAnalyticsEvent.MotionFaceDetector("TFLite"))
        faceDetectorAvcTflite
    }
}
