package com.syvafen.android.presentation.rental

import android.os.Looper
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A rental's tolls from the start: the driver Lucas's rental page (its link), then its Tolls action, whose
 * list arrives after the page's first frame and is laid out as a drawn frame would. In a class of its
 * own: after that layout, the rental pages of later tests in the same JVM showed none of their texts.
 */
// a tall screen, so that the whole rental page shows without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class RentalTollsJobTest {

    @Test
    fun tolls() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val page = AppStart.start("https://www.carshare.example/dashboard/rentals/1001")
        AppStart.waitFor { "Messages" in AppStart.texts(page) }
        shadowOf(AppStart.app).clearNextStartedActivities()
        Taps.tap("Tolls")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppStart.settle(1000)
        val tolls = AppStart.follow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppStart.waitFor { "A6 Fleury-en-Bière" in AppStart.laidOutTexts(tolls) }
    }
}
