// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's screen analytics (its events went to the vendor's servers).
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers

interface ScreenTracker {
    fun trackDocumentTypeSelection()
    fun trackDocumentListFetchRetried()
}
