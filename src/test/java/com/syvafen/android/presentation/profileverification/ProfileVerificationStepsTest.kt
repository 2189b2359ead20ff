package com.syvafen.android.presentation.profileverification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixsafen.android.sdk.capture.internal.standin.CaptureStandInActivity
import com.ixsafen.android.sdk.capture.upload.Captures
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.profileverification.steps.AdditionalDocsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.CheckProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.DocumentProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.FaceProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.GreetingsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.LicenseProfileVerificationFragment
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Profile verification, from the link the server gives (the router opens it): the screen asks
 * the server for a verification and shows the step the server names; the greetings' action reads
 * the verification again and moves on to the driving licence step. The licence and identity document
 * steps take their country (and a US licence's state) from the list a touch on the field opens, and
 * send it with the captures. A user asked more first answers
 * the profile and additional documents forms, whose answers reach the server.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileVerificationStepsTest {

    @Test
    fun greetingsThenTheStepTheServerNames() {
        val activity = verification("dana@example.test")
        AppStart.waitFor { step(activity) is LicenseProfileVerificationFragment }
        assertEquals("Next", activity.findViewById<TextView>(R.id.bottom_bar_next).text.toString())
        assertEquals("Licence country", activity.findViewById<TextView>(R.id.profileverification_country).hint.toString())
        // the top bar shows the step the server numbers (2 of 5) as a bar filled that far
        val bar = activity.findViewById<ProgressBar>(R.id.progressHeader_primaryProgress)
        assertTrue("${bar.progress}/${bar.max}", !bar.isIndeterminate && bar.isShown && bar.width > 0 && bar.progress == 2 && bar.max == 5)

        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/new") })
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/1") })
    }

    @Test
    fun theLicenceAndDocumentStepsSendTheCountriesPickedFromTheirLists() {
        val activity = verification("dana@example.test")
        AppStart.waitFor { step(activity) is LicenseProfileVerificationFragment }
        Taps.choose(activity, R.id.profileverification_country, "United States")
        Taps.choose(activity, R.id.profileverification_subdivisions, "California")
        activity.findViewById<View>(R.id.profileverification_plastic_license).performClick()
        capture(activity)
        AppStart.waitFor { step(activity) is DocumentProfileVerificationFragment }
        Taps.choose(activity, R.id.profileverification_country, "France")
        activity.findViewById<View>(R.id.profileverification_type_passport).performClick()
        capture(activity)
        AppStart.waitFor { step(activity) is FaceProfileVerificationFragment }

        assertTrue(AppStart.backend.received().any {
            it.path.endsWith("/driving_license") && "\"country\":\"US\"" in it.body && "\"state\":\"CA\"" in it.body
        })
        assertTrue(AppStart.backend.received().any { it.path.endsWith("/id_document") && "\"country\":\"FR\"" in it.body })
    }

    @Test
    fun theProfileAndAdditionalDocumentsFormsSendTheirAnswers() {
        val activity = verification("ines@example.test")
        AppStart.waitFor { step(activity) is CheckProfileVerificationFragment }
        answer(activity, "Lyon")
        AppStart.waitFor { step(activity) is AdditionalDocsProfileVerificationFragment }
        answer(activity, "19AB12345")
        AppStart.waitFor { step(activity) is LicenseProfileVerificationFragment }

        assertTrue(AppStart.backend.received().any { it.path.endsWith("/driver_infos") && "Lyon" in it.body })
        assertTrue(AppStart.backend.received().any { it.path.endsWith("/additional_docs") && "19AB12345" in it.body })
    }

    /** [email]'s verification opened from its link, past its greetings. */
    private fun verification(email: String): Activity {
        AppStart.returningUser()
        AppStart.logIn(email, "driver-password")
        val activity = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/profile_verifications/new", Bundle()))
        assertTrue(activity is ProfileVerificationActivity)
        AppStart.waitFor { step(activity) is GreetingsProfileVerificationFragment }
        // the greetings keep the page's margin, as the other steps do
        assertTrue(IntArray(2).also { AppStart.viewWithText(activity, "Verify your profile").getLocationInWindow(it) }[0] > 0)
        activity.findViewById<View>(R.id.bottom_bar_next)!!.performClick()
        return activity
    }

    /** Taps the step's action, then gives it back the captures of the SDK's screen it opened. */
    private fun capture(activity: Activity) {
        assertTrue(activity.findViewById<View>(R.id.bottom_bar_next)!!.isEnabled)
        activity.findViewById<View>(R.id.bottom_bar_next)!!.performClick()
        val request = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(CaptureStandInActivity::class.java.name, request?.component?.className)
        val result = Intent().putExtra(CaptureStandInActivity.EXTRA_CAPTURES, Captures(listOf("document.jpg")))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
    }

    private fun step(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments.firstOrNull()

    /** Types [text] in the step's field and sends it. */
    private fun answer(activity: Activity, text: String) {
        fun field(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { field(group.getChildAt(it)) } }
        field(step(activity)!!.requireView())!!.setText(text)
        AppStart.settle(500)
        activity.findViewById<View>(R.id.bottom_bar_next)!!.performClick()
    }
}
