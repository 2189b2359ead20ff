package com.syvafen.android.presentation.agreement

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.camera.WalkaroundStep
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinStepsActivity
import com.syvafen.android.presentation.agreement.checkin.steps.driver.AdditionalDriverActivity
import com.syvafen.android.presentation.agreement.checkin.steps.driver.AdditionalDriverListActivity
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.WalkaroundCameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.system.worker.agreement.MobileAgreementWorker
import com.syvafen.android.view.CheckedTextView
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * From the start: the driver opens the mobile agreement of a non-connected car's rental (the
 * agreement link); the check-in lists the checks the server asks for, each filled in its step
 * (licence photos and checks, walk-around photos and condition, mileage, fuel level) comes back
 * ticked, an additional driver is added; then the review (with the rental's dates, distance, price and
 * deductible), the driver's signature, and the closed check-in is uploaded.
 */
@RunWith(RobolectricTestRunner::class)
class MobileCheckinJobTest {

    @Test
    fun `a mobile check-in is filled in, signed and uploaded`() {
        AppStart.driverOnline()
        val agreement = AppStart.start("syvafen://dashboard/rentals/1002/agreement")
        assertTrue(agreement is AgreementActivity)
        assertTrue(AppStart.texts(agreement).containsAll(listOf("Driving licence", "Walk-around", "Mileage", "Fuel level")))
        assertFalse(agreement.findViewById<CheckedTextView>(R.id.mileage_check).isChecked)

        // The steps, from the licence to the last (the fuel level).
        AppStart.viewWithText(agreement, "Driving licence").performClick()
        AppStart.settle(500)
        val request = shadowOf(AppStart.app).nextStartedActivity
        val steps = Robolectric.buildActivity(CheckinStepsActivity::class.java, request).setup().get()
        AppStart.settle(1000)
        assertTrue(AppStart.texts(steps).containsAll(listOf("130975200123", "2 Sep 2013", "18 Jun 1994")))
        steps.findViewById<View>(R.id.check_license).performClick()
        takePhoto(steps)
        takePhoto(steps)
        listOf(R.id.check_license_number, R.id.check_license_date_first_issue, R.id.check_license_date_birth)
            .forEach { steps.findViewById<View>(it).performClick() }
        next(steps)

        assertTrue(steps.findViewById<View>(R.id.photos).height > 0)
        steps.findViewById<View>(R.id.photos).performClick()
        AppStart.settle(500)
        val camera = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(WalkaroundCameraActivity::class.java.name, camera.component?.className)
        @Suppress("DEPRECATION")
        camera.getParcelableArrayListExtra<WalkaroundStep>("WalkaroundCameraActivity.STEPS")!!
            .forEach { writePhoto(it.destinationFile) }
        shadowOf(steps).receiveResult(camera, Activity.RESULT_OK, Intent())
        AppStart.settle(1000)
        shadowOf(AppStart.app).nextStartedActivity // the photos' review, left at once
        steps.findViewById<EditText>(R.id.outside_condition).setText("A scratch on the rear bumper")
        next(steps)

        steps.findViewById<EditText>(R.id.check_mileage).setText("42100")
        next(steps)
        // The fuel gauge dragged to full.
        dragToFull(steps.findViewById(R.id.check_gas_level))
        next(steps)
        assertTrue(steps.isFinishing)
        shadowOf(agreement).receiveResult(request, shadowOf(steps).resultCode, shadowOf(steps).resultIntent)
        AppStart.settle(1000)
        assertTrue(agreement.findViewById<CheckedTextView>(R.id.mileage_check).isChecked)

        // An additional driver, whom the rental allows: the two sides of their licence.
        agreement.findViewById<View>(R.id.additional_drivers_check).performClick()
        AppStart.settle(500)
        val listRequest = shadowOf(AppStart.app).nextStartedActivity
        val list = Robolectric.buildActivity(AdditionalDriverListActivity::class.java, listRequest).setup().get()
        list.findViewById<View>(R.id.check_additional_drivers_add).performClick()
        AppStart.settle(500)
        val driverRequest = shadowOf(AppStart.app).nextStartedActivity
        val driver = Robolectric.buildActivity(AdditionalDriverActivity::class.java, driverRequest).setup().get()
        driver.findViewById<View>(R.id.check_license).performClick()
        takePhoto(driver)
        takePhoto(driver)
        shadowOf(driver).clickMenuItem(R.id.menu_ok)
        shadowOf(list).receiveResult(driverRequest, shadowOf(driver).resultCode, shadowOf(driver).resultIntent)
        AppStart.settle(500)
        list.finish()
        shadowOf(agreement).receiveResult(listRequest, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        AppStart.settle(1000)

        // Every check done: the review handed to the driver, then the signature.
        agreement.findViewById<View>(R.id.button_next).performClick()
        AppStart.settle(500)
        agreement.findViewById<View>(R.id.check_next).performClick()
        AppStart.settle(1000)
        assertTrue(AppStart.texts(agreement).toString(), AppStart.texts(agreement).containsAll(listOf("42,100 km", "100%")))
        // the rental's own dates, included distance (two days), price and its cover's deductible
        assertTrue(AppStart.texts(agreement).toString(), AppStart.texts(agreement).containsAll(listOf(at(1002, "starts_at"), at(1002, "ends_at"), "400 km", "€98", "€1500")))
        sign(agreement, "Lucas Moreau, sign below if everything is right, or go back to the checks if anything is wrong. By signing, you accept the rental agreement.")

        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/checkin") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("rentals/1002/checkin") }.body
        assertTrue(posted, posted.contains("42100") && posted.contains("1002-driver-"))

        // asked for again with no step named (a silent push's upload), the closed check-in is sent again
        fun posts() = AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("rentals/1002/checkin") }
        val sent = posts()
        MobileAgreementWorker.scheduleAndForget(AppStart.app, 1002)
        AppStart.waitFor { posts() > sent }
    }

    /** The camera screen the step opened (one photo), the device's photo at the file it names. */
    private fun takePhoto(steps: Activity) {
        AppStart.settle(300)
        val request = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, request.component?.className)
        @Suppress("DEPRECATION")
        request.getParcelableArrayListExtra<InspectionStepConfig>("CameraActivity.STEPS")!!.forEach { writePhoto(it.file) }
        shadowOf(steps).receiveResult(request, Activity.RESULT_OK, Intent())
        AppStart.settle(500)
    }

    private fun writePhoto(file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    companion object {
        /** The time [key] of the data's rental [id], as the server words it ("Fri 25 Dec at 22:30"). */
        internal fun at(id: Long, key: String): String = DateTimeFormatter.ofPattern("EEE d MMM 'at' HH:mm", Locale.ENGLISH)
            .format(OffsetDateTime.parse(AppStart.backend.state().find("rentals", id)[key].asString).atZoneSameInstant(AppStart.backend.state().zone()))

        /** The steps' "next" (the bottom bar's). */
        internal fun next(steps: Activity) {
            steps.findViewById<View>(R.id.bottom_bar_next).performClick()
            AppStart.settle(500)
        }

        /** A finger put down on the gauge's right end (full) and lifted. */
        internal fun dragToFull(gauge: View) {
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                val time = SystemClock.uptimeMillis()
                val event = MotionEvent.obtain(time, time, action, gauge.width.toFloat(), gauge.height / 2f, 0)
                gauge.dispatchTouchEvent(event)
                event.recycle()
            }
        }

        /** The review signed: its pad opened, a stroke drawn on it as a finger does, confirmed and sent. */
        internal fun sign(agreement: Activity, instructions: String = "Lucas Moreau, sign below") {
            agreement.findViewById<View>(R.id.check_review_sign).performClick()
            AppStart.settle(500)
            assertTrue(AppStart.texts(agreement).toString(), AppStart.texts(agreement).any { it.startsWith(instructions) })
            val pad = agreement.findViewById<View>(R.id.check_signature)
            val time = SystemClock.uptimeMillis()
            val points = listOf(20f to 20f, 60f to 50f, 100f to 30f, 140f to 60f)
            points.forEachIndexed { index, (x, y) ->
                val action = when (index) {
                    0 -> MotionEvent.ACTION_DOWN
                    points.lastIndex -> MotionEvent.ACTION_UP
                    else -> MotionEvent.ACTION_MOVE
                }
                val event = MotionEvent.obtain(time, time + index * 20L, action, x, y, 0)
                pad.dispatchTouchEvent(event)
                event.recycle()
            }
            AppStart.settle(300)
            agreement.findViewById<View>(R.id.check_signature_confirm).performClick()
            AppStart.settle(500)
            Taps.tap("Sign")
        }
    }
}
