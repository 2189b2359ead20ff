// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the pages of a document to capture.
package com.ixsafen.android.sdk.capture.document

enum class DocumentPages {
    FRONT,
    FRONT_AND_BACK
}
