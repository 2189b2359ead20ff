// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK client: starting the capture flow and turning its activity result into
// listener calls.
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

interface Ixsafen {

    fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig)

    fun startActivityForResult(fragment: Fragment, requestCode: Int, config: IxsafenConfig)

    /** Reads the result of the capture flow started with [startActivityForResult]. */
    fun handleActivityResult(resultCode: Int, data: Intent?, listener: IxsafenResultListener)

    interface IxsafenResultListener {
        fun userCompleted(captures: Captures)
        fun userExited(exitCode: ExitCode)
        fun onError(exception: IxsafenException)
    }

    companion object {
        /** Name suffix of the separate process the capture screens would run in. */
        const val PROCESS_SUFFIX = ":ixsafen"

        /** True when the current process is the capture process (the app then skips its own setup). */
        @JvmStatic
        fun isIxsafenProcess(context: Context): Boolean {
            val processName = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
            return processName != null && processName == context.packageName + PROCESS_SUFFIX
        }
    }
}
