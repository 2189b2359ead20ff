// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for what a completed flow returns: here the placeholder images the stand-in capture wrote
// (no camera), one per step.
package com.ixsafen.android.sdk.capture.upload

import java.io.Serializable

data class Captures(val imagePaths: List<String>) : Serializable
