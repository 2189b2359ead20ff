/*
 * Checks Router's URL matching against a set of annotated routes. setUp registers TestRoutes
 * through Router.init before each test. The open helper clears the call log, opens a URL and
 * asserts that open returned true exactly when a route or fallback ran. Each expectation is then
 * the single recorded call, or null when nothing ran. Route parameters come from the path's regex
 * groups, converted to the method's parameter types.
 */
package com.raltatia.router

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric supplies the Application that Router.open receives as its context.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterTest {

    /** Routes shaped like the app's: each records its name and the parameters it got. */
    @Suppress("UNUSED_PARAMETER")
    class TestRoutes {
        /**
         * The name and parameters of each route that ran, in call order; open clears this list
         * first.
         */
        val calls = mutableListOf<String>()

        @FallbackRoute
        fun openInBrowser(context: RouteContext) { calls += "openInBrowser" }

        @FallbackRoute(host = "(m\\.|www\\.)?carshare\\.example", scheme = "http[s]?")
        fun openInBrowserWithTott(context: RouteContext) { calls += "tott force=${context.forceWebBrowser}" }

        @Route(path = "/mobile$")
        fun mobile(context: RouteContext) { calls += "mobile" }

        /**
         * fragment adds a condition on the URL's #fragment, which is why this route beats mobile
         * for #signup.
         */
        @Route(fragment = "signup", path = "/mobile$")
        fun mobileSignup(context: RouteContext) { calls += "mobileSignup" }

        /**
         * The group ([0-9]+) is converted to rentalId.
         */
        @Route(path = "/dashboard/rentals/([0-9]+)$")
        fun rentalShow(context: RouteContext, rentalId: Long) { calls += "rentalShow $rentalId" }

        /**
         * "precancellation?" makes only the final n optional.
         */
        @Route(host = "m\\.carshare\\.example", path = "/dashboard/rentals/([0-9]+)/precancellation?$")
        fun rentalCancellation(context: RouteContext, rentalId: Long) { calls += "rentalCancellation $rentalId" }

        @Route(host = "m\\.carshare\\.example", path = "/dashboard/rentals/([0-9]+)/.*")
        fun rentalShowSecondaryAction(context: RouteContext, rentalId: Long) { calls += "secondary $rentalId" }

        /**
         * The two groups fill rentalId and type in order, and the custom scheme replaces http.
         */
        @Route(host = "dashboard", path = "/rentals/([0-9]+)/([\\w_]+)/agreement$", scheme = "syvafen")
        fun rentalAgreement(context: RouteContext, rentalId: Long, type: String) { calls += "agreement $rentalId $type" }
    }

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val routes = TestRoutes()

    @Before
    fun setUp() {
        Router.init(routes)
    }

    private fun open(url: String, fallbackToBrowser: Boolean = true): String? {
        routes.calls.clear()
        val opened = Router.open(context, url, fallbackToBrowser = fallbackToBrowser)
        // Ties open's return value to whether any route ran, on every call.
        assertEquals(opened, routes.calls.isNotEmpty())
        // singleOrNull gives null both when nothing ran and when more than one route ran.
        return routes.calls.singleOrNull()
    }

    @Test
    fun urlGoesToItsRouteWithTheParametersOfThePath() {
        assertEquals("rentalShow 42", open("https://www.carshare.example/dashboard/rentals/42"))
        assertEquals("agreement 7 checkin", open("syvafen://dashboard/rentals/7/checkin/agreement"))
        assertEquals("mobile", open("https://m.carshare.example/mobile"))
    }

    @Test
    fun mostSpecificRouteWins() {
        assertEquals("mobileSignup", open("https://m.carshare.example/mobile#signup"))
        assertEquals("mobile", open("https://m.carshare.example/mobile#other"))
        // This path fits both rentalCancellation and the secondary route's ".*"; the cancellation
        // route wins.
        assertEquals("rentalCancellation 5", open("https://m.carshare.example/dashboard/rentals/5/precancellation"))
        assertEquals("secondary 5", open("https://m.carshare.example/dashboard/rentals/5/new_damage"))

        assertTrue(Router.isRoute("https://m.carshare.example/dashboard/rentals/5/precancellation", TestRoutes::rentalCancellation))
        // isRoute names the one route chosen, not every route whose pattern matches.
        assertFalse(Router.isRoute("https://m.carshare.example/dashboard/rentals/5/precancellation", TestRoutes::rentalShowSecondaryAction))
    }

    @Test
    fun unroutedUrlFallsBackByHost() {
        // The path fits rentalShow, yet this host does not, so the plain fallback runs; a route
        // with no host argument does not take every host.
        assertEquals("openInBrowser", open("https://maps.example.org/dashboard/rentals/42"))
        assertEquals("tott force=false", open("https://m.carshare.example/faq"))
        // The force_web_browser query parameter reaches the fallback as context.forceWebBrowser.
        assertEquals("tott force=true", open("https://m.carshare.example/dashboard/rentals/42?force_web_browser=true"))
        // With fallbackToBrowser off, an unrouted URL runs nothing and open returns false.
        assertEquals(null, open("https://m.carshare.example/faq", fallbackToBrowser = false))
        // ftp fails the Tott fallback's scheme pattern, and the plain fallback does not run
        // either, so nothing handles it.
        assertEquals(null, open("ftp://m.carshare.example/faq"))
    }
}
