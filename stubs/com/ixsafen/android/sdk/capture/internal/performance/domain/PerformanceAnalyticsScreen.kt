// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the screens whose load time the SDK measures.
package com.ixsafen.android.sdk.capture.internal.performance.domain

enum class PerformanceAnalyticsScreen {
    DOCUMENT_TYPE_SELECTION
}
