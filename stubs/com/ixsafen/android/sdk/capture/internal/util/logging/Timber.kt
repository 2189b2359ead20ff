// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's logger; logs through the app's Timber.
package com.ixsafen.android.sdk.capture.internal.util.logging

import timber.log.Timber as AppTimber

object Timber {
    fun e(throwable: Throwable, message: String) = AppTimber.e(throwable, message)
}
