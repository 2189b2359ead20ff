// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's error types.
package com.ixsafen.android.sdk.capture.errors

open class IxsafenException(message: String) : Exception(message)

/** Thrown when a document step is built with a format the chosen document type and country lack. */
class InvalidDocumentFormatAndCountryCombinationException(message: String) : IxsafenException(message)
