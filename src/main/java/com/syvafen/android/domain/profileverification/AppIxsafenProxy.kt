package com.syvafen.android.domain.profileverification

import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

class AppIxsafenProxy(private val ixsafen: Ixsafen, private val callback: IxsafenProxy.Callback) : IxsafenProxy {

    override fun onRequestDocumentPicture(fragment: Fragment, config: IxsafenConfig) {
        ixsafen.startActivityForResult(fragment, IXSAFEN_REQUEST_CODE, config)
    }

    /**
     * The fragment must forward its results here. Only IXSAFEN_REQUEST_CODE is passed to the SDK;
     * every other request code is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        IXSAFEN_REQUEST_CODE -> ixsafen.handleActivityResult(resultCode, data, object : Ixsafen.IxsafenResultListener {
            override fun onError(exception: IxsafenException) = callback.onResultError(exception)
            override fun userCompleted(captures: Captures) = callback.onResultCompleted(captures)
            override fun userExited(exitCode: ExitCode) = callback.onUserExited(exitCode)
        })
        else -> {
            // Ignored
        }
    }

    companion object {
        /**
         * Must not clash with other request codes the same fragment uses, or those results would
         * be handled as Ixsafen results.
         */
        private const val IXSAFEN_REQUEST_CODE = 1
    }
}
