package com.syvafen.android.presentation.owner

import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.survey.owner.OwnerSurveyActivity
import com.zalnorex.voiturelib.R
import java.net.URL
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the start: an owner with an open survey opens the performance tab; the survey is offered
 * there; the owner picks a score, writes a feedback and sends: both are
 * posted for the survey. The tab's two rows, "Earnings" and "Quality", each open their page of the
 * web site (through a one-time token, in the browser).
 */
@RunWith(RobolectricTestRunner::class)
class OwnerPerformanceJobTest {

    /** The survey the start loaded is kept process-wide: the next test's app must not find it. */
    @After
    fun forgetTheSurvey() = OwnerSurveyController.setOwnerSurvey(null)

    @Test
    fun thePerformanceTabOffersTheOwnerSurveyWhoseAnswerIsPosted() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val main = AppStart.start()

        main.findViewById<View>(R.id.navigation_performance).performClick()
        AppStart.settle()
        val survey = AppStart.follow()
        assertTrue(survey is OwnerSurveyActivity)

        val next = AppStart.app.getString(R.string.owner_nps_score_button_title)
        Taps.tap("9")
        Taps.tap(next)
        Taps.type("Friendly drivers")
        Taps.tap(AppStart.app.getString(R.string.owner_nps_feedback_button_title))

        val answer = AppStart.backend.received().single { it.method == "POST" && it.path.endsWith("owner_surveys/1/answer") }
        val body = URLDecoder.decode(answer.body, "UTF-8")
        assertTrue(body, body.contains("score=9") && body.contains("feedback_text=Friendly drivers"))
    }

    @Test
    fun thePerformanceTabsRowsOpenTheEarningsAndQualityPages() {
        AppStart.browserInstalled()
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val main = AppStart.start()
        main.findViewById<View>(R.id.navigation_performance).performClick()
        AppStart.settle()
        // The survey offered on top, left unanswered
        assertEquals(OwnerSurveyActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity.component?.className)
        // both rows show, a row's height each, with no spinner
        for (id in listOf(R.id.earning_action, R.id.quality_action)) {
            val row = main.findViewById<View>(id)
            assertTrue(row.height in 1 until main.window.decorView.height / 4)
            assertFalse(row.findViewById<View>(android.R.id.progress).isShown)
        }

        for ((title, path) in listOf("Earnings" to "/dashboard/performance/earnings", "Quality" to "/dashboard/performance/quality")) {
            Taps.tap(title)
            val tott = shadowOf(AppStart.app).nextStartedActivity ?: error("\"$title\" opened nothing")
            assertEquals(OneTimeTokenActivity::class.java.name, tott.component?.className)
            Robolectric.buildActivity(OneTimeTokenActivity::class.java, tott).setup()
            AppStart.settle()
            val page = shadowOf(AppStart.app).nextStartedActivity
            assertEquals("org.example.browser", page.`package`)
            val url = page.dataString!!
            assertTrue(url, url.startsWith(AppStart.backend.webBaseUrl() + path + "?"))
            // The page the browser shows, from the stand-in
            assertTrue(URL(url).readText().contains("<h1>$path</h1>"))
        }
    }
}
