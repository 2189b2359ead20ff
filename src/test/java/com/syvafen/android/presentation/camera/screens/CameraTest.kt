package com.syvafen.android.presentation.camera.screens

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A capture asked for before the preview has set up the camera (the permission prompt still
 * showing) fails through the error callback, so the screen turns its shutter back on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraTest {

    @Test
    fun aCaptureBeforeThePreviewIsReadyReportsAnError() {
        var error: Throwable? = null
        Camera().takePicture(
            ApplicationProvider.getApplicationContext(), MainScope(), File("unused.jpg"),
            { _, _ -> }, { _, _, _ -> }, { error = it },
        )
        assertNotNull(error)
    }
}
