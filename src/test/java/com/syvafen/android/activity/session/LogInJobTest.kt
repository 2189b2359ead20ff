package com.syvafen.android.activity.session

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.fragment.session.AbstractSessionFragment
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.common.CheckBoxInfoView
import com.syvafen.android.presentation.session.AcceptTermsOfServicesActivity
import com.syvafen.android.presentation.session.FacebookUSImportActivity
import com.syvafen.android.utils.URLUtils
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * Log in with email and password, from the start: a logged-out user's rentals tab offers the
 * log in; an empty password is refused before the server is asked, a wrong one shows the server's
 * error, the right one logs in and closes the screen with the session and the web pages' token.
 * An account imported from the US platform accepts its terms at its first log-in, then is logged in.
 * After Google's account picker a new Google account reaches the sign-up form, whose account that
 * Google account then logs in; after Facebook's log-in a new US user signs up, sees the import
 * screen, and its merge page brings them back to the app.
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

    /** A provider's token (a JWT, unsigned) naming the account [sub] of [email]. */
    private fun token(sub: String, email: String, givenName: String, familyName: String): String {
        val claims = JsonObject().apply {
            addProperty("sub", sub); addProperty("email", email)
            addProperty("given_name", givenName); addProperty("family_name", familyName)
        }
        val base64 = Base64.getUrlEncoder().withoutPadding()
        return base64.encodeToString("{\"alg\":\"RS256\"}".toByteArray()) + "." + base64.encodeToString(claims.toString().toByteArray()) + ".sig"
    }

    private fun fragment(logIn: Activity) =
        (logIn as FragmentActivity).supportFragmentManager.fragments.first { it is AbstractSessionFragment }

    /**
     * Google's account picker, as Play services runs it: the log-in screen launches the picker's intent
     * (launchSignIn, with what getSignInIntent answers), whose answer, the chosen account's credential,
     * comes back to the screen's launcher.
     */
    private fun pickGoogleAccount(logIn: Activity, email: String, idToken: String) {
        val picker = PendingIntent.getActivity(logIn, 0, Intent("com.google.android.gms.auth.api.identity.SIGN_IN").setPackage("com.google.android.gms"), PendingIntent.FLAG_IMMUTABLE)
        AbstractSessionFragment::class.java.getDeclaredMethod("launchSignIn", PendingIntent::class.java)
            .apply { isAccessible = true }.invoke(fragment(logIn), picker)
        val credential = SignInCredential::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance(email, null, null, null, null, null, idToken, null, null) as SignInCredential
        val answer = Intent()
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, answer, "status")
        SafeParcelableSerializer.serializeToIntentExtra(credential, answer, "sign_in_credential")
        (logIn as FragmentActivity).activityResultRegistry.dispatchResult(shadowOf(logIn).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, answer)
        AppStart.settle(500)
    }

    /** The provider's sign-up form, prefilled: the privacy policy accepted, then sent. */
    private fun signUpWithTheForm(logIn: Activity, firstName: String) {
        AppStart.waitFor { logIn.findViewById<View>(R.id.profile_firstName)?.isShown == true }
        assertEquals(firstName, logIn.findViewById<TextView>(R.id.profile_firstName).text.toString())
        logIn.findViewById<CheckBoxInfoView>(R.id.session_checkbox_privacy_policy).isChecked = true
        logIn.findViewById<View>(R.id.session_submit).performClick()
        AppStart.waitFor { logIn.isFinishing }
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

    @Test
    fun aNewGoogleAccountSignsUpThenLogsIn() {
        AppStart.returningUser()
        val google = token("109876", "zoe@example.test", "Zoé", "Lambert")
        val logIn = logInScreen()
        pickGoogleAccount(logIn, "zoe@example.test", google)
        signUpWithTheForm(logIn, "Zoé")
        val zoe = AppStart.backend.state().userByEmail("zoe@example.test")
        assertEquals(zoe["id"].asLong, SessionManager.getInstance().userId)

        SessionManager.getInstance().logOut(AppStart.app)
        val again = logInScreen()
        pickGoogleAccount(again, "zoe@example.test", google)
        AppStart.waitFor { again.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(zoe["id"].asLong, SessionManager.getInstance().userId)
        assertEquals(1, AppStart.backend.state().all("users").count { it["email"].asString == "zoe@example.test" })
    }

    @Test
    fun aNewUSFacebookUserSignsUpAndMergesThroughThePage() {
        AppStart.returningUser()
        val logIn = logInScreen()
        AbstractSessionFragment::class.java.getDeclaredMethod("logInWithFacebook", String::class.java)
            .apply { isAccessible = true }.invoke(fragment(logIn), token("fb-5501", "liam@example.test", "Liam", "Carter"))
        signUpWithTheForm(logIn, "Liam")
        assertTrue(SessionManager.getInstance().isLoggedIn)
        val import = AppStart.follow()
        assertTrue(import is FacebookUSImportActivity)

        // Its merge: the page, opened for this user, sends the browser back to the app's link.
        Taps.tap(import.getString(R.string.session_sign_up_import_user_announcement_button_primary))
        shadowOf(AppStart.app).clearNextStartedActivities()
        val page = URL(URLUtils.getGetaroundUrl(import, R.string.firebase_new_facebook)).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        page.setRequestProperty("Cookie", "auth_token=" + SessionManager.getInstance().authToken)
        assertEquals("syvafen://firebase/new/success", page.getHeaderField("Location"))
        Robolectric.buildActivity(RouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))).setup()
        val back = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, AppStart.app.packageManager.getActivityInfo(back.component!!, 0).launchMode)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(import, back)
        assertTrue(import.isFinishing)
        assertTrue(AppStart.follow() is MainActivity)
    }
}
