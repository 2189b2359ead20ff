// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's dependency holder.
package com.ixsafen.android.sdk.capture.common

import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureResultFragment

class SdkController private constructor() {
    private val sdkComponent = SdkComponent()

    fun getSdkComponent(): SdkComponent = sdkComponent

    companion object {
        private val sdkController by lazy { SdkController() }

        @JvmStatic
        fun getInstance(): SdkController = sdkController
    }
}

class SdkComponent {
    /** CaptureResultFragment declares no injected members, so there is nothing to set. */
    @Suppress("UNUSED_PARAMETER")
    fun inject(fragment: CaptureResultFragment) = Unit
}
