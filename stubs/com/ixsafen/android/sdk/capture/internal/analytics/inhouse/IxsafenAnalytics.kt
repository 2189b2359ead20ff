// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's analytics (its events went to the vendor's servers).
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse

import com.ixsafen.android.sdk.capture.component.active.video.capture.analytics.AvcAnalyticsEvent

interface IxsafenAnalytics {
    fun track(event: AvcAnalyticsEvent)
}
