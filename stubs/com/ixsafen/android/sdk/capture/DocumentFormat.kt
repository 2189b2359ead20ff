// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for a document's physical format: a card, or a folded paper document.
package com.ixsafen.android.sdk.capture

enum class DocumentFormat {
    CARD,
    FOLDED
}
