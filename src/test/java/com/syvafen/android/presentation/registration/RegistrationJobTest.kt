package com.syvafen.android.presentation.registration

import android.os.Bundle
import com.syvafen.android.AppStart
import com.syvafen.android.domain.router.RouterActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J23 the registration wizard before booking, from the link the server gives (the router opens
 * it): the wizard asks the server for the user's profile and shows the first step not answered.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobTest {

    @Test
    fun theWizardShowsTheFirstStepNotAnswered() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")

        val wizard = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/users/profile_wizard", Bundle()))

        assertTrue(wizard is RegistrationActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/users/profile_wizard") })
        assertTrue(AppStart.texts(wizard).toString(), AppStart.texts(wizard).contains("Your phone number"))
    }
}
