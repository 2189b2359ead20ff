package com.syvafen.android.presentation.profileverification

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvafen.android.AppStart
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.profileverification.steps.GreetingsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.LicenseProfileVerificationFragment
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J24 profile verification, from the link the server gives (the router opens it): the screen asks
 * the server for a verification and shows the step the server names; the greetings' action reads
 * the verification again and moves on to the driving licence step.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileVerificationStepsTest {

    @Test
    fun greetingsThenTheStepTheServerNames() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")

        val activity = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/profile_verifications/new", Bundle()))
        assertTrue(activity is ProfileVerificationActivity)
        val step = { (activity as FragmentActivity).supportFragmentManager.fragments.firstOrNull() }

        AppStart.waitFor { step() is GreetingsProfileVerificationFragment }
        activity.findViewById<View>(R.id.bottom_bar_next)!!.performClick()
        AppStart.waitFor { step() is LicenseProfileVerificationFragment }
        assertEquals("Next", activity.findViewById<TextView>(R.id.bottom_bar_next).text.toString())

        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/new") })
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/1") })
    }
}
