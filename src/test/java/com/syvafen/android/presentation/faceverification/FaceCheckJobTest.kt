package com.syvafen.android.presentation.faceverification

import com.ixsafen.android.sdk.capture.internal.standin.CaptureStandInActivity
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.faceverification.request.FaceVerificationRequestBottomSheetActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J25 a face check for a rental: when the server's user meta asks for one, the start shows the
 * request sheet; taking the selfie asks the server for a face check of that rental and opens the
 * identity-capture SDK's screen with its token.
 */
@RunWith(RobolectricTestRunner::class)
class FaceCheckJobTest {

    @Test
    fun theStartAsksForAFaceCheck() {
        AppStart.returningUser()
        AppStart.logIn("noa@example.test", "driver-password")

        val sheet = AppStart.start()
        assertTrue(sheet is FaceVerificationRequestBottomSheetActivity)
        assertNull(sheet.actionBar) // the sheet alone, over the screen under it

        Taps.tap("Take a selfie")
        val capture = AppStart.follow()

        assertTrue(sheet.isFinishing)
        assertTrue(AppStart.backend.received().any {
            it.method == "GET" && it.path.endsWith("/face_verification/new") && it.query.orEmpty().contains("rental_id=1001")
        })
        assertTrue(capture is CaptureStandInActivity)
    }
}
