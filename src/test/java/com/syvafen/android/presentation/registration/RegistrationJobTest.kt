package com.syvafen.android.presentation.registration

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.google.gson.JsonObject
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.common.fields.DateFieldView
import com.syvafen.android.presentation.common.fields.TextFieldView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * The registration wizard before booking, from the link the server gives (the router opens
 * it): the wizard asks the server for the user's profile and shows the first step not answered,
 * the greetings first. The phone number's code comes by SMS: only that code is taken. A blank
 * answer is refused with the step's message; a picked date leaves as ISO 8601 and the server takes
 * it; the licence's country leads to its issue date, exact or approximate. A Swedish driver
 * identifies on BankID's page, which returns to the app: a failure shows its message, a success
 * moves the wizard on. Answers a page hands back through the wizard's link are sent on opening.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobTest {

    @Test
    fun theWizardShowsTheFirstStepNotAnsweredAndTakesOnlyThePhoneCodeSent() {
        val wizard = wizard("dana@example.test")

        assertTrue(wizard is RegistrationActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/users/profile_wizard") })
        shows(wizard, "Before your first rental")
        Taps.tap("Continue")
        shows(wizard, "Your phone number")

        // the code sent by SMS to the number: another one is refused, that one accepted
        type(wizard, "phone_number", "+33612345678")
        shows(wizard, "The code we sent you")
        val sent = AppStart.backend.state().all("phone_codes").last()["code"].asString
        type(wizard, "code", "%04d".format((sent.toInt() + 1) % 10000))
        shows(wizard, "This is not the code we sent you.")
        type(wizard, "code", sent)
        shows(wizard, "Your date of birth")
    }

    /** Types [value] in the step's field [name] and continues. */
    private fun type(wizard: Activity, name: String, value: String) {
        wizard.window.decorView.findViewWithTag<TextFieldView>("field:$name").textView.text = value
        Taps.tap("Continue")
    }

    @Test
    fun theBirthDateAndTheLicenceCountryLeadToTheLicenceIssueDate() {
        val wizard = wizard("dana@example.test", "greetings", "phone_number", "phone_number_verification")
        shows(wizard, "Your date of birth")
        Taps.tap("Continue")
        shows(wizard, "Date of birth can't be blank.")

        wizard.window.decorView.findViewWithTag<DateFieldView>("field:birth_date").textView.performClick()
        AppStart.settle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1991, 9, 23)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle(1000)
        Taps.tap("Continue")
        val sent = AppStart.backend.received().last { it.method == "PUT" }.body
        assertTrue(sent, sent.contains("\"birth_date\":\"1991-10-2"))

        shows(wizard, "Where was your licence issued?")
        Taps.tap("Another country")
        Taps.tap("Continue")
        shows(wizard, "Roughly when did you get your licence?")
        (wizard as RegistrationActivity).onBackPressedDispatcher.onBackPressed()
        AppStart.settle()
        Taps.tap("France")
        Taps.tap("Continue")
        shows(wizard, "When was your licence issued?")
    }

    @Test
    fun aSwedishDriverIdentifiesWithBankId() {
        AppStart.browserInstalled()
        val wizard = wizard("astrid@example.test", "greetings", "phone_number", "phone_number_verification")
        shows(wizard, "Identify with BankID")

        val refused = throughBankId("811218-9875")
        assertTrue(flash().startsWith("BankID could not identify you"))
        shows(refused, "Identify with BankID")

        val identified = throughBankId("811218-9876")
        assertTrue(flash(), flash() == "You are identified with BankID.")
        shows(identified, "Your date of birth")
    }

    @Test
    fun answersAPageHandsBackAreSentAndTheWizardGoesOn() {
        val form = Uri.encode("{\"birth_date\":\"1991-10-23\"}")
        val path = Uri.encode("{\"path\":[\"birth_date\"]}")
        val wizard = wizard("dana@example.test", "greetings", "phone_number", "phone_number_verification", query = "?form=$form&forwarding_data=$path")
        shows(wizard, "Where was your licence issued?")
        assertTrue(AppStart.backend.received().last { it.method == "PUT" }.body.contains("\"birth_date\":\"1991-10-23\""))
    }

    /** The wizard of [email], who answered [answered] before, opened from its link (with [query]). */
    private fun wizard(email: String, vararg answered: String, query: String = ""): Activity {
        AppStart.returningUser()
        AppStart.logIn(email, "driver-password")
        AppStart.backend.state().userByEmail(email).add("profile_wizard", JsonObject().apply { answered.forEach { add(it, JsonObject()) } })
        return AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/users/profile_wizard$query", Bundle()))
    }

    /**
     * The step's button hands BankID's page to the browser (with a one-time token); there the driver
     * enters [number] and submits the page's form, and the page sends the browser back to the app's link.
     */
    private fun throughBankId(number: String): Activity {
        Taps.tap("Open BankID")
        Robolectric.buildActivity(OneTimeTokenActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        val page = URL(shadowOf(AppStart.app).nextStartedActivity.dataString)
        val html = page.readText()
        val hidden = Regex("name=\"(\\w+)\" value=\"([^\"]*)\"").findAll(html).joinToString("") { "${it.groupValues[1]}=${it.groupValues[2]}&" }
        val form = URL(page, Regex("action=\"([^\"]+)\"").find(html)!!.groupValues[1]).openConnection() as HttpURLConnection
        form.instanceFollowRedirects = false
        form.doOutput = true
        form.outputStream.use { it.write("${hidden}personal_number=$number".toByteArray()) }
        return AppStart.start(Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Location"))))
    }

    private fun flash() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()

    private fun shows(wizard: Activity, text: String) = runCatching { AppStart.waitFor { text in AppStart.texts(wizard) } }
        .onFailure { throw AssertionError("\"$text\" not shown: ${AppStart.texts(wizard)}") }
}
