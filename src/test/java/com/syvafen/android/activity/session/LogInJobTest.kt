package com.syvafen.android.activity.session

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.session.AcceptTermsOfServicesActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * J21 log in with email and password, from the start: a logged-out user's rentals tab offers the
 * log in; an empty password is refused before the server is asked, a wrong one shows the server's
 * error, the right one logs in and closes the screen with the session and the web pages' token.
 * An account imported from the US platform accepts its terms at its first log-in, then is logged in.
 */
@RunWith(RobolectricTestRunner::class)
class LogInJobTest {

    private fun Activity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.session_email).setText(email)
        findViewById<EditText>(R.id.session_password).setText(password)
        findViewById<View>(R.id.session_submit).performClick()
        AppStart.settle(500)
    }

    private fun sessionRequests() = AppStart.backend.received().filter { it.path.endsWith("/sessions") }

    private fun logInScreen(): Activity {
        val main = AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/rentals"))
        main.findViewById<View>(R.id.session_login).performClick()
        return AppStart.follow()
    }

    @Test
    fun logInFromTheRentalsTab() {
        AppStart.returningUser()
        val logIn = logInScreen()
        assertTrue(logIn is LogInActivity)

        logIn.submit("dana@example.test", "")
        assertEquals(
            logIn.getString(R.string.error_empty_field),
            logIn.findViewById<TextInputLayout>(R.id.session_password_layout).error?.toString()
        )
        assertTrue(sessionRequests().isEmpty())

        logIn.submit("dana@example.test", "not-her-password")
        AppStart.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Invalid email or password.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(SessionManager.getInstance().isLoggedIn)
        dialog.dismiss()

        logIn.submit("dana@example.test", "driver-password")
        AppStart.waitFor { logIn.isFinishing }
        assertTrue(SessionManager.getInstance().isLoggedIn)
        assertEquals(Activity.RESULT_OK, shadowOf(logIn).resultCode)
        assertEquals(2, sessionRequests().size)
        // the token the web pages take as their auth_token cookie
        val dana = AppStart.backend.state().userByEmail("dana@example.test")
        assertEquals(dana["auth_token"].asString, SessionManager.getInstance().authToken)
    }

    @Test
    fun anImportedAccountAcceptsTheTermsOnce() {
        AppStart.returningUser()
        val logIn = logInScreen()
        logIn.submit("mia@example.test", "driver-password")
        val terms = AppStart.follow()
        assertTrue(terms is AcceptTermsOfServicesActivity)
        assertTrue(AppStart.texts(terms).toString(), "Welcome to Syvafen" in AppStart.texts(terms))
        AppStart.viewWithText(terms, "I accept the terms of service").performClick()
        AppStart.viewWithText(terms, "I have read the privacy policy").performClick()
        AppStart.viewWithText(terms, "Accept").performClick()

        AppStart.waitFor { "Your account is ready" in Taps.texts() }
        Taps.tap("Continue")
        assertTrue(terms.isFinishing)
        shadowOf(logIn).receiveResult(terms.intent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        AppStart.waitFor { logIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(logIn).resultCode)
        assertTrue(SessionManager.getInstance().isLoggedIn)

        // The import is done: the next log-in does not ask again.
        SessionManager.getInstance().logOut(AppStart.app)
        val again = logInScreen()
        again.submit("mia@example.test", "driver-password")
        AppStart.waitFor { again.isFinishing }
        assertTrue(generateSequence { shadowOf(AppStart.app).nextStartedActivity }
            .none { it.component?.className == AcceptTermsOfServicesActivity::class.java.name })
    }
}
