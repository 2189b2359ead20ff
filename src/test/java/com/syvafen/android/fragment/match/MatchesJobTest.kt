package com.syvafen.android.fragment.match

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.syvafen.android.AppStart
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.activity.match.MatchShowActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * Booking requests: the owner's "Requests" tab lists the requests for their cars; one opens as
 * the owner sees it (the dates, price and owner's cut, the driver, the latest message, the answer to
 * give) and its refusal opens the server's confirmation page, which knows the owner by the web pages'
 * auth_token cookie; its acceptance opens the server's page in a custom tab with a one-time token, after
 * which its driver can pay it. The driver's side opens from a link to it (as a notification's tap does)
 * and its messages lead to the request's conversation.
 */
@RunWith(RobolectricTestRunner::class)
class MatchesJobTest {

    @Test
    fun theOwnerOpensARequestFromTheTabAndDeclinesIt() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val main = AppStart.start() as MainActivity

        main.findViewById<android.view.View>(R.id.navigation_matches).performClick()
        await(main, "Driver: Dana Martin")
        shadowOf(AppStart.app).clearNextStartedActivities()
        var row = AppStart.viewWithText(main, "Driver: Dana Martin")
        while (!row.isClickable) row = row.parent as android.view.View
        row.performClick()

        val request = AppStart.follow()
        assertTrue("$request", request is MatchShowActivity)
        await(request, "New booking request")
        assertTrue("Hello, is the car free this weekend?" in AppStart.texts(request))
        // The header stacks its texts: the owner's cut shows below the price.
        val price = request.findViewById<TextView>(R.id.rental_price)
        val cut = request.findViewById<TextView>(R.id.rental_owner_cut)
        assertTrue("${cut.text} ${cut.width} ${cut.top} ${price.bottom}", cut.text == "You earn €83" && cut.width > 0 && cut.top >= price.bottom)

        request.findViewById<android.view.View>(R.id.answer_decline).performClick()
        val refusal = shadowOf(request).nextStartedActivityForResult
        assertTrue(refusal.intent.extras.toString().contains("/dashboard/matches/1/confirm_owner_refusal"))

        // the page, loaded with the web view's cookies, knows the owner by the auth_token one
        val page = AppStart.start(refusal.intent)
        val url = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        val load = URL(url).openConnection()
        load.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url))
        load.getInputStream().close()
        assertEquals("refused", AppStart.backend.state().find("matches", 1)["state"].asString)
    }

    @Test
    fun theOwnerAcceptsARequestFromItsPageAndItsDriverCanPayIt() {
        AppStart.browserInstalled()
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val request = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/dashboard/matches/1/show_owner", Bundle()))
        await(request, "New booking request")
        shadowOf(AppStart.app).clearNextStartedActivities()
        request.findViewById<android.view.View>(R.id.answer_accept).performClick()

        // the app asks for a one-time token and opens the page with it in a custom tab, which has none of its cookies
        Robolectric.buildActivity(OneTimeTokenActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        val url = shadowOf(AppStart.app).nextStartedActivity.dataString!!
        assertTrue(url, URL(url).readText().contains("Request accepted"))
        assertEquals("accepted", AppStart.backend.state().find("matches", 1)["state"].asString)

        // its driver can now pay it
        AppStart.logIn("dana@example.test", "driver-password")
        await(AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/dashboard/matches/1/show_driver", Bundle())), "Confirm and pay")
    }

    @Test
    fun theDriverSeesTheRequestAndItsConversation() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val request = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/dashboard/matches/1/show_driver", Bundle()))
        assertTrue(request is MatchShowActivity)
        await(request, "Olivier Bernard")
        // The header's car title and owner's cut, which the driver's page leaves unset, take no line.
        assertFalse(request.findViewById<android.view.View>(R.id.rental_car_title).isShown || request.findViewById<android.view.View>(R.id.rental_owner_cut).isShown)
        // A pending request has no order yet: its "modify or cancel" opens no cancellation.
        request.findViewById<android.view.View>(R.id.match_answer_modifyOrCancel).performClick()
        assertTrue(generateSequence { shadowOf(request).nextStartedActivityForResult }.none { "confirm_cancellation" in it.intent.extras.toString() })

        AppStart.viewWithText(request, request.getString(R.string.dashboard_match_show_messages_answer_see_more)).performClick()
        val messenger = AppStart.follow()
        await(messenger, "Hello, is the car free this weekend?")
        assertTrue(AppStart.backend.received().any { it.path.endsWith("messages/matches/1") })
    }

    /** Waits (up to 30 s on a busy machine) until [activity] shows [text]; says what it shows instead. */
    private fun await(activity: android.app.Activity, text: String) {
        val end = System.currentTimeMillis() + 30_000
        while (text !in AppStart.texts(activity) && System.currentTimeMillis() < end) {
            // the looper's clock moves on, so Compose's frames run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            AppStart.settle(100)
        }
        if (text !in AppStart.texts(activity)) throw AssertionError("\"$text\" not shown: ${AppStart.texts(activity)}")
    }
}
