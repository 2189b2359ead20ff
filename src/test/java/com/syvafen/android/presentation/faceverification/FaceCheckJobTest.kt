package com.syvafen.android.presentation.faceverification

import android.os.Bundle
import android.os.Looper
import com.google.gson.JsonObject
import com.ixsafen.android.sdk.capture.internal.standin.CaptureStandInActivity
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.faceverification.CheckKind
import com.syvafen.android.data.model.faceverification.FaceVerification
import com.syvafen.android.presentation.faceverification.request.FaceVerificationRequestBottomSheetActivity
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A face check for a rental: when the server's user meta asks for one, the start shows the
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

    @Test
    fun aCheckUnderWayGoesOnWhenItsScreenIsRecreated() {
        AppStart.returningUser()
        AppStart.logIn("noa@example.test", "driver-password")
        // the selfie was sent: the server is checking it
        AppStart.backend.state().insert("face_verifications", JsonObject().apply {
            addProperty("user_id", 12)
            addProperty("rental_id", 1001)
            addProperty("state", "processing")
            addProperty("check_kind", "photo")
        })
        // the screen comes back (the phone turned) with the state it saved
        val saved = Bundle().apply {
            putParcelable("FaceVerificationActivity.FACE_VERIFICATION",
                FaceVerification(1, 1001, FaceVerification.State.PROCESSING, CheckKind.PHOTO, null, "Checking your selfie"))
        }
        Robolectric.buildActivity(FaceVerificationActivity::class.java, FaceVerificationActivity.create(AppStart.app, 1001)).setup(saved)

        // it asks for the check's state again, and once accepted opens the rental
        AppStart.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(AppStart.app).peekNextStartedActivity() != null
        }
        assertEquals(RentalShowActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity.component?.className)
    }
}
