// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the analytics events of the video capture.
package com.ixsafen.android.sdk.capture.component.active.video.capture.analytics

sealed class AvcAnalyticsEvent {
    data class MotionFaceDetector(val detectorName: String) : AvcAnalyticsEvent()
}
