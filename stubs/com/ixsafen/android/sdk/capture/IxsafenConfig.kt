// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the flow configuration: the steps to capture and the SDK token.
package com.ixsafen.android.sdk.capture

import android.content.Context
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import java.io.Serializable

class IxsafenConfig private constructor(
    val flowSteps: List<FlowStep>,
    val sdkToken: String?
) : Serializable {

    class Builder internal constructor() {
        private var flowSteps: List<FlowStep> = emptyList()
        private var sdkToken: String? = null

        fun withCustomFlow(flowSteps: Array<FlowStep>) = apply { this.flowSteps = flowSteps.toList() }

        fun withSDKToken(sdkToken: String?) = apply { this.sdkToken = sdkToken }

        fun build() = IxsafenConfig(flowSteps, sdkToken)
    }

    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun builder(context: Context) = Builder()
    }
}
