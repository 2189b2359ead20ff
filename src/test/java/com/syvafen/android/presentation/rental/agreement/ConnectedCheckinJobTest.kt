package com.syvafen.android.presentation.rental.agreement

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.system.service.rental.CarConnectionService
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J8 from the start: the driver opens the check-in of a connected car's rental (the agreement link),
 * takes the walk-around photos (the camera is a device: the photos are written where the camera
 * screen was asked to put them), and the car is unlocked through the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectedCheckinJobTest {

    @Test
    fun `a connected check-in takes the photos and unlocks the car`() {
        val flow = throughUnlock(1001)
        // The unlocked step moves on by itself, to the interior's cleanliness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        assertTrue(AppStart.texts(flow).toString(), flow.findViewById<View>(R.id.iv_spotless).isShown)
    }

    /** Start, log in, the rental's check-in link: the walk-around photos, then the unlock through the stand-in. */
    private fun throughUnlock(rentalId: Long): Activity {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        bindCarConnectionService()
        val flow = AppStart.start("syvafen://dashboard/rentals/$rentalId/driver/agreement")
        assertTrue(flow is RentalAgreementActivity)

        tap(flow, "Take the pictures")
        takePhotos(flow)
        AppStart.settle(1000)
        assertTrue(AppStart.texts(flow).toString(), AppStart.texts(flow).contains("Retake pictures"))
        tap(flow, "Next")
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.contains("rentals/$rentalId/driver/car/unlocks/") } }
        AppStart.settle(1000)
        assertTrue(AppStart.texts(flow).toString(), AppStart.texts(flow).contains("The car is unlocked"))
        assertEquals(1, AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("rentals/$rentalId/driver/car/unlocks") })
        return flow
    }

    /**
     * Android creates a bound service and hands its binder to the binding client; Robolectric
     * leaves that to the test: the unlock step binds the car connection service to follow it.
     */
    private fun bindCarConnectionService() {
        val service = Robolectric.buildService(CarConnectionService::class.java).create().get()
        shadowOf(AppStart.app).setComponentNameAndServiceForBindService(
            ComponentName(AppStart.app, CarConnectionService::class.java),
            service.onBind(Intent(AppStart.app, CarConnectionService::class.java)),
        )
    }

    /** The camera screen the flow opened, and the device's photos at the files it names. */
    private fun takePhotos(flow: Activity) {
        val request = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, request.component?.className)
        Robolectric.buildActivity(CameraActivity::class.java, request).setup()
        @Suppress("DEPRECATION")
        val steps = request.getParcelableArrayListExtra<InspectionStepConfig>("CameraActivity.STEPS")!!
        steps.forEach { step ->
            step.file.parentFile?.mkdirs()
            step.file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        shadowOf(flow).receiveResult(request, Activity.RESULT_OK, Intent())
    }

    /** Taps the visible button or row showing [text] (a View or a Compose node). */
    private fun tap(activity: Activity, text: String) {
        AppStart.settle(500)
        composeRoots(activity.window.decorView).forEach { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).firstOrNull { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                    node.config.getOrNull(SemanticsActions.OnClick) != null
            }?.let { node ->
                node.config[SemanticsActions.OnClick].action!!.invoke()
                AppStart.settle(500)
                return
            }
        }
        var view: View? = AppStart.viewWithText(activity, text)
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppStart.settle(500)
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
