package com.syvafen.android.activity.session

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syvafen.android.AppStart
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Sign up with email, from the start: the sign-up link opens the sign-up screen, its email form
 * is refused until the privacy policy is accepted, then the registration is sent and the screen
 * asks the new user to activate the account from the email (no session yet).
 */
@RunWith(RobolectricTestRunner::class)
class SignUpJobTest {

    @Test
    fun anEmailSignUpLeadsToTheAccountsActivation() {
        AppStart.returningUser()
        val signUp = AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/mobile#signup"))
        assertTrue(signUp is SignUpActivity)
        signUp.findViewById<View>(R.id.session_signup_email).performClick()
        AppStart.settle(500)

        signUp.findViewById<EditText>(R.id.session_firstName).setText("Jules")
        signUp.findViewById<EditText>(R.id.session_lastName).setText("Girard")
        signUp.findViewById<EditText>(R.id.session_email).setText("jules@example.test")
        signUp.findViewById<EditText>(R.id.session_password).setText("a-long-password")
        signUp.findViewById<View>(R.id.session_submit).performClick()
        AppStart.settle(500)
        // The privacy policy is not accepted yet: a dialog says so and nothing is sent.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        ShadowDialog.getLatestDialog().dismiss()
        assertFalse(AppStart.backend.received().any { it.path.endsWith("/registrations") })

        // The privacy policy box has a link: its info button shows.
        assertTrue(signUp.findViewById<View>(R.id.checkbox_info_button).isShown)
        AppStart.viewWithText(signUp, "I accept the privacy policy").performClick()
        signUp.findViewById<View>(R.id.session_submit).performClick()
        AppStart.waitFor { signUp.findViewById<TextView>(R.id.session_confirm_email)?.isShown == true }

        assertTrue(signUp.findViewById<TextView>(R.id.session_confirm_email).text.contains("jules@example.test"))
        val registration = AppStart.backend.received().single { it.method == "POST" && it.path.endsWith("/registrations") }
        assertTrue(registration.body, registration.body.contains("\"privacy_policy_accepted\":true"))
        assertFalse(SessionManager.getInstance().isLoggedIn)
    }
}
