package com.syvafen.android.presentation.rental.agreement

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.agreement.MobileCheckinJobTest.Companion.at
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
import java.net.URLDecoder
import java.time.Duration

/**
 * From the start: the driver opens the check-in of a connected car's rental (the agreement link),
 * takes the walk-around photos (the camera is a device: the photos are written where the camera
 * screen was asked to put them), the car is unlocked through the stand-in, then the interior, the
 * fuel gauge and the mileage are recorded, and the check-in ends, its review giving the rental's own
 * end, distance, price and deductible.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectedCheckinJobTest {

    @Test
    fun `a connected check-in unlocks the car, records its readings and ends`() {
        AppStart.driverOnline()
        bindCarConnectionService()
        val flow = walkAroundTaken()
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Retake pictures"))
        Taps.tap("Next")
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.contains("rentals/1001/driver/car/unlocks/") } }
        AppStart.settle(1000)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("The car is unlocked"))
        assertEquals(1, AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("rentals/1001/driver/car/unlocks") })

        // The unlocked step moves on by itself, to the interior's cleanliness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        flow.findViewById<View>(R.id.iv_spotless).performClick()
        AppStart.settle(500)
        Taps.tap("Next")

        // The fuel gauge: its photo, then the level set on the gauge.
        Taps.tap("Take a picture")
        takePhotos(flow)
        setGauge(62)
        Taps.tap("Next")

        // The odometer: its photo, then the value typed.
        Taps.tap("Take a picture")
        takePhotos(flow)
        Taps.type("42100")
        Taps.tap("Next")

        // The end: the completed screen, from which the check-in is uploaded with its readings.
        AppStart.waitFor { Taps.texts().contains("See my rental") }
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkin") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkin") }.body
        assertTrue(posted, posted.contains("mileage=42100") && posted.contains("fuel_level=62"))
        // its review: the rental's own end, included distance (three days), price and its cover's deductible
        val review = URLDecoder.decode(posted.substringAfter("agreement_presentable=").substringBefore("&"), "UTF-8")
        assertTrue(review, listOf(at(1001, "ends_at"), "600 km", "€117", "€1500").all { it in review })
        // and the driver's birth date and licence number, from the driver's profile
        assertTrue(review, listOf("\"localized_label\":\"Born\",\"localized_value\":\"18 Jun 1994\"",
            "\"localized_label\":\"Licence number\",\"localized_value\":\"130975200123\"").all { it in review })
    }

    @Test
    fun `a check-in with onboarding, lockbox, the interior's damages and offboarding is posted`() {
        AppStart.driverOnline()
        bindCarConnectionService()
        val flow = AppStart.start("syvafen://dashboard/rentals/1002/driver/agreement")
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("Before you start", "The keys are in a lockbox")))
        Taps.tap("Next")
        Taps.tap("Take the pictures")
        takePhotos(flow)
        Taps.tap("Next")
        AppStart.waitFor { Taps.texts().contains("The car is unlocked") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("3607"))
        Taps.tap("I have taken the keys")
        Taps.tap("Next")

        // The front seats: their overview photo first, "no damage" ticked, then a stain and its photo
        // after all; the back seats: no damage.
        takePhotos(flow)
        Taps.tap("No damage here")
        Taps.tap("Stain")
        Taps.tap("Add pictures of the damages")
        takePhotos(flow)
        Taps.tap("Next")
        takePhotos(flow)
        Taps.tap("No damage here")
        Taps.tap("Next")
        flow.findViewById<View>(R.id.iv_spotless).performClick()
        AppStart.settle(500)
        Taps.tap("Next")
        Taps.tap("Take a picture")
        takePhotos(flow)
        setGauge(62)
        Taps.tap("Next")
        Taps.tap("Take a picture")
        takePhotos(flow)
        Taps.type("42100")
        Taps.tap("Next")
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Keep the keys with you"))
        Taps.tap("Next")

        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/driver/checkin") } }
        val posted = URLDecoder.decode(AppStart.backend.received().last { it.path.endsWith("rentals/1002/driver/checkin") }.body, "UTF-8")
        assertTrue(posted, posted.contains("interior_inspection_front_damage_tags[]=stain")
            && posted.contains("interior_inspection_front_damage_photos_urls[]=") && posted.contains("interior_inspection_back_overview_photos_urls[]="))
    }

    companion object {
        /**
         * Android creates a bound service and hands its binder to the binding client; Robolectric
         * leaves that to the test: the unlock step binds the car connection service to follow it.
         */
        internal fun bindCarConnectionService(): CarConnectionService {
            val service = Robolectric.buildService(CarConnectionService::class.java).create().get()
            shadowOf(AppStart.app).setComponentNameAndServiceForBindService(
                ComponentName(AppStart.app, CarConnectionService::class.java),
                service.onBind(Intent(AppStart.app, CarConnectionService::class.java)),
            )
            return service
        }

        /** The driver's agreement of the connected car's rental opened by its link, the walk-around photos taken. */
        internal fun walkAroundTaken(rentalId: Int = 1001): Activity {
            val flow = AppStart.start("syvafen://dashboard/rentals/$rentalId/driver/agreement")
            assertTrue(flow is RentalAgreementActivity)
            Taps.tap("Take the pictures")
            takePhotos(flow)
            return flow
        }

        /** The camera screen the flow opened, and the device's photos at the files it names. */
        internal fun takePhotos(flow: Activity) {
            val request = shadowOf(AppStart.app).nextStartedActivity
            assertEquals(CameraActivity::class.java.name, request.component?.className)
            Robolectric.buildActivity(CameraActivity::class.java, request).setup()
            @Suppress("DEPRECATION")
            val steps = request.getParcelableArrayListExtra<InspectionStepConfig>("CameraActivity.STEPS")!!
            steps.forEach { step ->
                step.file.parentFile?.mkdirs()
                step.file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
            }
            // The camera names its file when it took one photo.
            val result = Intent().apply { if (steps.size == 1) putExtra("CameraActivity.FILE", steps.first().file) }
            shadowOf(flow).receiveResult(request, Activity.RESULT_OK, result)
            AppStart.settle(1000)
        }

        /** Sets the gauge as a user's drag does (its adjustable semantics: 0 to 100). */
        internal fun setGauge(level: Int) {
            val node = Taps.windows().flatMap { root -> composeNodes(root) }
                .first { it.config.contains(SemanticsActions.SetProgress) }
            node.config[SemanticsActions.SetProgress].action!!.invoke(level.toFloat())
            AppStart.settle(1000)
        }

        private fun composeNodes(view: View): List<SemanticsNode> = when {
            !view.isShown -> emptyList()
            view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
