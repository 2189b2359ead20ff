// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the factory that hands out the SDK client.
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.internal.standin.CaptureStandInActivity
import com.ixsafen.android.sdk.capture.upload.Captures

class IxsafenFactory private constructor(val client: Ixsafen) {

    companion object {
        @JvmStatic
        fun create(context: Context): IxsafenFactory = IxsafenFactory(StandInIxsafen())
    }
}

/**
 * Starts [CaptureStandInActivity] (no camera: a timed stand-in capture of each flow step) and reads
 * back the captures, the exit code or the error it returns.
 */
internal class StandInIxsafen : Ixsafen {

    override fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig) {
        activity.startActivityForResult(CaptureStandInActivity.intent(activity, config), requestCode)
    }

    override fun startActivityForResult(fragment: Fragment, requestCode: Int, config: IxsafenConfig) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(CaptureStandInActivity.intent(fragment.requireContext(), config), requestCode)
    }

    override fun handleActivityResult(resultCode: Int, data: Intent?, listener: Ixsafen.IxsafenResultListener) {
        val captures = data?.getSerializableExtra(CaptureStandInActivity.EXTRA_CAPTURES) as? Captures
        val error = data?.getStringExtra(CaptureStandInActivity.EXTRA_ERROR)
        when {
            resultCode == Activity.RESULT_OK && captures != null -> listener.userCompleted(captures)
            error != null -> listener.onError(IxsafenException(error))
            else -> listener.userExited(
                data?.getSerializableExtra(CaptureStandInActivity.EXTRA_EXIT_CODE) as? ExitCode
                    ?: ExitCode.USER_LEFT_ACTIVITY
            )
        }
    }
}
