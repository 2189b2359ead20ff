package com.syvafen.android.domain.profileverification

import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

/**
 * Keeps the Ixsafen SDK behind an interface, so callers depend only on starting a capture and
 * forwarding its result.
 */
interface IxsafenProxy {
    fun onRequestDocumentPicture(fragment: Fragment, config: IxsafenConfig)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Receives the outcome of a capture started through onRequestDocumentPicture.
     */
    interface Callback {
        fun onResultError(exception: IxsafenException)
        fun onResultCompleted(captures: Captures)
        fun onUserExited(exitCode: ExitCode)
    }
}
