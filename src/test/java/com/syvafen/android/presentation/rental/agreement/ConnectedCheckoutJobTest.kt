package com.syvafen.android.presentation.rental.agreement

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.common.PhotoViewActivity
import com.syvafen.android.presentation.rental.agreement.ConnectedCheckinJobTest.Companion.bindCarConnectionService
import com.syvafen.android.presentation.rental.agreement.ConnectedCheckinJobTest.Companion.setGauge
import com.syvafen.android.presentation.rental.agreement.ConnectedCheckinJobTest.Companion.takePhotos
import com.syvafen.android.presentation.rental.agreement.ConnectedCheckinJobTest.Companion.walkAroundTaken
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration

/**
 * The check-out from the start: the driver of a connected car whose check-in the server has
 * (42,100 km, fuel at 62%) opens the agreement link; the walk-around photos, the damages guide and no
 * new damage, the electric car not charging (a problem declared, with two photos shown and previewed), the
 * fuel gauge and the odometer (photo and reading; one below the check-in's is refused), the
 * readings' recap, the car locked through the stand-in, the lockbox's code; the check-out is uploaded.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectedCheckoutJobTest {

    @Test
    fun `a connected check-out records the readings, locks the car and ends`() {
        AppStart.driverOnline()
        AppStart.agreementCheckedIn(1001, "driver", "checkout", mileage = 42100, fuelLevel = 62)
            // The car's odometer, which its box reports with the lock's result.
            .addProperty("odometer", 42350)
        bindCarConnectionService()
        val flow = walkAroundTaken()
        Taps.tap("Next")

        // What counts as a damage: the server's guide, asked for.
        Taps.tap("What counts as a damage?")
        val guide = AppStart.follow()
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("rentals/1001/agreement/damages_guide") } }
        guide.finish()
        AppStart.settle(500)
        Taps.tap("I have not noticed any new damage")
        Taps.tap("Next")

        // The electric car is not charging: a problem and a note for the owner.
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Plug the car into the charging point"))
        Taps.tap("The car is not charging")
        assertTrue(Taps.texts().toString(), Taps.texts().contains("The owner is told that the car is not charging."))
        Taps.tap("Broken charging point")
        Taps.tap("Add photos")
        takePhotos(flow)
        Taps.tap("Add photos")
        takePhotos(flow)
        // The two photos show as thumbnails (and the add tile), each opening its preview; no spinner, no retry button.
        val thumbnails = flow.findViewById<RecyclerView>(R.id.photos_upload_list)
        assertTrue(thumbnails.childCount == 3 && thumbnails.getChildAt(1).isShown)
        assertFalse(flow.findViewById<View>(R.id.photos_upload_progress).isShown)
        assertFalse(flow.findViewById<View>(R.id.photos_upload_errorButton).isShown)
        thumbnails.getChildAt(0).performClick()
        assertEquals(PhotoViewActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity?.component?.className)
        flow.findViewById<EditText>(R.id.check_inspection_message_section_edittext).setText("The cable is cut")
        Taps.tap("Next")

        Taps.tap("Take a picture")
        takePhotos(flow)
        setGauge(40)
        Taps.tap("Next")

        Taps.tap("Take a picture")
        takePhotos(flow)
        // A reading below the check-in's is refused on the page.
        Taps.type("42000")
        Taps.tap("Next")
        assertTrue(Taps.texts().toString(), Taps.texts().contains("The mileage can't be lower than at check-in."))
        Taps.type("42350")
        Taps.tap("Next")

        // The lock step locks the car through the stand-in by itself, then moves on to the lockbox.
        Taps.tap("Next")
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.contains("rentals/1001/driver/car/locks/") } }
        AppStart.settle(1000)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("The car is locked"))
        assertEquals(1, AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("rentals/1001/driver/car/locks") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        Taps.tap("End the rental")
        Taps.tap("I have put the keys back")
        Taps.tap("Next")

        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkout") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkout") }.body
        // The fuel level read at the end, the mileage the box reported at the lock and the distance driven.
        assertTrue(posted, posted.contains("fuel_level=40"))
        assertTrue(posted, posted.contains("mileage=42350"))
        assertTrue(posted, posted.contains("distance_driven=250"))
        // its review's rental: the end, at the car's lock
        val review = URLDecoder.decode(posted.substringAfter("agreement_presentable=").substringBefore("&"), "UTF-8")
        assertTrue(review, "\"identifier\":\"rental\",\"rows\":[{\"localized_label\":\"Ends\"" in review)
        // and the distance driven since the check-in's 42,100 km
        assertTrue(review, "\"localized_label\":\"Distance driven\",\"localized_value\":\"250 km\"" in review)
        assertTrue(posted, posted.contains("charging_problem_declaration=true") && posted.contains("broken_charging_point")
            && posted.contains("charging_problem_description=The%20cable%20is%20cut") && posted.contains("charging_problem_photos_urls%5B%5D="))
    }

    @Test
    fun `a check-out with the interior's photos, the car's lockbox code and offboarding is posted, and its troubleshoot link opens`() {
        AppStart.driverOnline()
        AppStart.agreementCheckedIn(1002, "driver", "checkout", mileage = 42100, fuelLevel = 62)
        bindCarConnectionService()
        val flow = walkAroundTaken(1002)
        Taps.tap("Next")
        // The inside of the car, no damages step: the front seats' photo, then the back seats'.
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Take a photo of the front and of the back seats"))
        Taps.tap("Next")
        takePhotos(flow)
        takePhotos(flow)
        Taps.tap("Take a picture")
        takePhotos(flow)
        setGauge(40)
        Taps.tap("Next")
        Taps.tap("Take a picture")
        takePhotos(flow)
        Taps.type("42350")
        Taps.tap("Next")
        Taps.tap("Next")
        AppStart.waitFor { Taps.texts().contains("The car is locked") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        Taps.tap("End the rental")
        // The car's own lockbox code, as at its check-in; then the offboarding.
        assertTrue(Taps.texts().toString(), Taps.texts().contains("3607"))
        Taps.tap("I have put the keys back")
        Taps.tap("Next")
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Nothing left behind?"))
        Taps.tap("Next")

        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/driver/checkout") } }
        val posted = URLDecoder.decode(AppStart.backend.received().last { it.path.endsWith("rentals/1002/driver/checkout") }.body, "UTF-8")
        assertTrue(posted, posted.contains("interior_inspection_front_overview_photos_urls[]=") && posted.contains("interior_inspection_back_overview_photos_urls[]="))

        // The troubleshoot screen from its link, with the unlock timeframe the server gave.
        AppStart.start("syvafen://dashboard/rentals/1002/driver/agreement/troubleshoot")
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("You can still unlock the car for 20 minutes.", "Lock the car", "Unlock the car")))
    }
}
