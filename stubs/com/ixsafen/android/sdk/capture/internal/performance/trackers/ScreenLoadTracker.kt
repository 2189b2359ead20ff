// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's screen load time tracking (reported to the vendor's servers).
package com.ixsafen.android.sdk.capture.internal.performance.trackers

import com.ixsafen.android.sdk.capture.internal.performance.domain.PerformanceAnalyticsScreen

interface ScreenLoadTracker {
    fun trackNavigationCompleted(screen: PerformanceAnalyticsScreen)
}
