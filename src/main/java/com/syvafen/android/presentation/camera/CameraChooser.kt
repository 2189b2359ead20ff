/*
 * Forwards camera requests to SingleCameraActivity, passing name and requestCode through
 * unchanged.
 */
package com.syvafen.android.presentation.camera

import android.content.Context
import android.content.Intent
import java.io.File

object CameraChooser {

    @JvmStatic
    fun createIntent(context: Context, file: File?, name: String? = null, requestCode: Int = 0): Intent {
        // A null file throws NullPointerException here, despite the nullable parameter.
        return SingleCameraActivity.createIntent(context, file!!, name, requestCode)
    }
}
