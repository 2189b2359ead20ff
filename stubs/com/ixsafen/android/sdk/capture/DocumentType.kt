// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the document types the capture steps and overlays name.
package com.ixsafen.android.sdk.capture

enum class DocumentType {
    PASSPORT,
    VISA,
    DRIVING_LICENCE,
    NATIONAL_IDENTITY_CARD,
    GENERIC
}
