package com.syvafen.android.presentation.rental

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import backend.Billing
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The rental jobs from the app's start: the launcher's rentals tab, a row of it, the rental page,
 * then the pages its actions open, as a user taps them, against the backend
 * stand-in (driver Lucas: rental 1001 ongoing in a connected Renault Zoe, 1002 upcoming; their
 * owner Olivier).
 */
// a tall screen, so that the whole rental page shows without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class RentalJobsTest {

    private fun received() = AppStart.backend.received().map { it.toString() }

    /** Taps [text], then lets animations (a pager's turn, a screen's transition) end. */
    private fun tap(text: String) {
        Taps.tap(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppStart.settle(1000)
    }

    private fun shows(vararg texts: String) =
        Taps.texts().let { shown -> assertTrue(shown.toString(), shown.containsAll(texts.toList())) }

    /** The launcher's rentals tab, as the driver Lucas sees it. */
    private fun rentalsTab(): Activity {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val main = AppStart.start()
        // What the start opened over the main screen is closed by the user.
        shadowOf(AppStart.app).clearNextStartedActivities()
        main.findViewById<View>(R.id.navigation_rentals).performClick()
        AppStart.settle()
        return main
    }

    /** The page of the driver's rental whose row shows [car] (in the [tab] tab). */
    private fun rentalPage(car: String = "Renault Zoe", tab: String? = null): Activity {
        rentalsTab()
        tab?.let { tap(it) }
        shadowOf(AppStart.app).clearNextStartedActivities()
        tap(car)
        return AppStart.follow().also { page ->
            assertEquals("RentalShowActivity", page.javaClass.simpleName)
            // its sections, once the stand-in answered
            AppStart.waitFor { "Messages" in AppStart.texts(page) }
        }
    }

    /** The page of [rentalId] as its owner Olivier opens it from a link. */
    private fun ownerRentalPage(rentalId: Long): Activity {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        return AppStart.start("https://www.carshare.example/dashboard/rentals/$rentalId").also { page ->
            assertEquals("RentalShowActivity", page.javaClass.simpleName)
            AppStart.waitFor { "Messages" in AppStart.texts(page) }
        }
    }

    /** Taps the rental page's action [action] and opens what it starts. */
    private fun open(action: String): Activity {
        shadowOf(AppStart.app).clearNextStartedActivities()
        tap(action)
        return AppStart.follow()
    }

    /** Types [text] into the form field labelled [label] (a form built from the server's fields). */
    private fun fill(activity: Activity, label: String, text: String) {
        fun find(view: View): TextInputLayout? = when {
            view is TextInputLayout && view.hint?.toString() == label -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        (find(activity.window.decorView) ?: error("No field $label")).editText!!.setText(text)
        AppStart.settle(500)
    }

    @Test
    fun rentalsListByStateAndARowOpensTheRental() {
        val main = rentalsTab()
        shows("Ongoing (1)", "Upcoming (1)", "Past (1)", "Renault Zoe")
        // the row's dates show once, in their two columns
        val start = main.findViewById<TextView>(R.id.start_date).text.toString()
        assertEquals(AppStart.texts(main).toString(), 1, AppStart.texts(main).count { start in it })

        tap("Upcoming (1)")
        assertTrue(received().any { it.contains("dashboard/rentals?") && it.contains("rental_state=upcoming") })
        assertTrue(AppStart.texts(main).toString(), "Dacia Sandero" in AppStart.texts(main))

        rentalPage("Dacia Sandero", "Upcoming (1)")
        assertTrue(received().any { it.startsWith("GET /api/v1/dashboard/rentals/1002") })
    }

    @Test
    fun rentalPageShowsItsSectionsHelpAndPickup() {
        val page = rentalPage()
        shows("Ongoing rental", "Owner: Olivier Bernard", "Renault Zoe", "Total price", "Pick-up and return",
            "Where is the car?", "Extend the rental", "Tolls", "Messages")

        shadowOf(AppStart.app).clearNextStartedActivities()
        tap(page.getString(R.string.navigation_help).uppercase())
        val help = AppStart.follow()
        AppStart.waitFor { "How can we help?" in AppStart.texts(help) }
        shows("How can we help?", "Breakdown or accident")
        // its actions are rows, their text off the screen's edge
        val action = AppStart.viewWithText(help, "Breakdown or accident")
        assertTrue(action.height >= 48 * help.resources.displayMetrics.density && action.paddingStart > 0)
        help.finish()

        val pickup = open("Pick-up")
        assertTrue(AppStart.texts(pickup).toString(), AppStart.texts(pickup).any { it.contains("Nantes centre") })
        assertEquals(0, pickup.findViewById<View>(R.id.pickup_return_basic_image).height) // the card has no picture
    }

    @Test
    fun aReviewFromTheRentalsWebPageAsksToRateTheApp() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        // The past rental's page as a web page (its link's force_webview): its review opens over it.
        val page = AppStart.start("https://www.carshare.example/dashboard/rentals/1003?force_webview=true")
        val html = load(page).inputStream.reader().readText()
        val link = Regex("href=\"([^\"]+)\">Review the rental<").find(html)!!.groupValues[1]
        shadowOf(AppStart.app).clearNextStartedActivities()
        navigate(page, link)
        val review = AppStart.follow()

        // The review sent, its page returns to the rental's: the review closes and the page asks for the app's rating.
        val sent = load(review, "rating=5&comment=Easy+pick-up")
        navigate(review, sent.getHeaderField("Location"))
        assertTrue(review.isFinishing)
        shadowOf(page).receiveResult(review.intent, shadowOf(review).resultCode, shadowOf(review).resultIntent)
        AppStart.settle(1000)
        shows("Enjoying Syvafen?", "Rate the app")
    }

    /** The web page [screen]'s web view loaded, read with its cookies (or its form posted with [form]). */
    private fun load(screen: Activity, form: String? = null): HttpURLConnection {
        val url = shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        return (URL(url).openConnection() as HttpURLConnection).apply {
            setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url))
            instanceFollowRedirects = false
            form?.let { doOutput = true; outputStream.use { out -> out.write(it.toByteArray()) } }
        }
    }

    /** A link of [screen]'s web page followed, as the web view hands it to the app. */
    private fun navigate(screen: Activity, url: String) {
        val web = screen.findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        AppStart.settle(1000)
    }

    @Test
    fun carLocation() {
        rentalPage()
        val location = open("Where is the car?")
        assertEquals("RentalCarLocationActivity", location.javaClass.simpleName)
        shows("Car location", "Nantes centre", "The car is parked here.", "Plate number")
        assertTrue(received().any { it.startsWith("GET /api/v1/rentals/1001/open/car/location") })
        // The address opens the car's place in a maps app.
        shadowOf(AppStart.app).clearNextStartedActivities()
        tap("Nantes centre")
        assertEquals(Intent.ACTION_VIEW, shadowOf(AppStart.app).nextStartedActivity?.action)
    }

    @Test
    fun carLocationWithAnError() {
        // The server can't place the car: its location section carries an error, which the map shows.
        AppStart.backend.api("GET", "rentals/1001/open/car/location") {
            JsonObject().apply {
                add("location_section", JsonObject().apply {
                    addProperty("title", "Renault Zoe")
                    add("error", JsonObject().apply {
                        addProperty("code", "no_position")
                        addProperty("localized_description", "The car's position is unknown.")
                    })
                })
            }
        }
        rentalPage()
        open("Where is the car?")
        shows("The car's position is unknown.")
    }

    /** The return of [rentalId] as the stand-in holds it, in the stand-in's time zone. */
    private fun returnOf(rentalId: Long): ZonedDateTime = AppStart.backend.state().get("rentals", rentalId).let {
        OffsetDateTime.parse(it.get("ends_at").asString).atZoneSameInstant(AppStart.backend.state().zone())
    }

    /** A day as the rental page shows its dates. */
    private fun day(time: ZonedDateTime) = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH).format(time)

    @Test
    fun extendTheRentalByADay() {
        rentalPage()
        val newReturnDay = day(returnOf(1001).plusDays(1))
        assertFalse(newReturnDay in Taps.texts())
        val extension = open("Extend the rental")
        shows("Change the return")

        // The user picks the return's tab, then turns its day wheel one row on with a finger.
        val root = composeRoot(extension)
        click(root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .first { it.config.getOrNull(SemanticsProperties.TestTag) == "EXTENSION_START_END_PICKER_END_TAB" })
        val day = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .filter { it.config.getOrNull(SemanticsProperties.TestTag) == "EXTENSION_DATETIME_PICKER_DAY" }
            .last { it.boundsInWindow.left >= 0f && it.boundsInWindow.left < extension.window.decorView.width }
        val row = descendants(day).first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.isNotEmpty() } }
        swipeUp(root as View, day, row.boundsInRoot.height)
        tap("Save +1 day")
        assertTrue(received().any { it.startsWith("GET /api/v1/dashboard/rentals/1001/extensions/preview") })
        shows("+1 day", "Pay €39")
        // the driver's default card pays the day more (the processor's stand-in accepts it for this test)
        Billing.acceptCards(true)
        try {
            tap("Pay €39")
        } finally {
            Billing.reset()
        }
        assertTrue(received().toString(), received().any { it.startsWith("POST /api/v1/dashboard/rentals/1001/extensions") })
        assertTrue(extension.isFinishing)

        // The rental's page, opened again, shows the new return day.
        val page = AppStart.start("https://www.carshare.example/dashboard/rentals/1001")
        AppStart.waitFor { "Messages" in AppStart.texts(page) }
        assertTrue(AppStart.texts(page).toString(), newReturnDay in AppStart.texts(page))
    }

    @Test
    fun ownerCancelsAnUpcomingRental() {
        ownerRentalPage(1002)
        val cancellation = open("Cancel the rental")
        assertEquals("CancellationActivity", cancellation.javaClass.simpleName)
        tap("An incident prevents the rental")
        shows("To cancel because of an incident, contact our help team: they cancel the rental for you.")
        tap("The owner asked to cancel")
        tap("Continue")
        tap("Continue")
        Taps.type("The car is at the garage for a repair.")
        tap("Cancel the rental")
        assertTrue(received().toString(), received().any { it.startsWith("POST /api/v1/dashboard/rentals/1002/cancellation") })
        shows("Rental cancelled")

        // The owner's rentals tab then lists it among the cancelled ones.
        val main = AppStart.start()
        shadowOf(AppStart.app).clearNextStartedActivities()
        main.findViewById<View>(R.id.navigation_rentals).performClick()
        AppStart.settle()
        shows("Canceled (1)", "Upcoming (0)")
        tap("Canceled (1)")
        assertTrue(AppStart.texts(main).toString(), AppStart.texts(main).containsAll(listOf("Dacia Sandero", "Canceled")))
    }

    @Test
    fun inviteASecondaryDriver() {
        rentalPage()
        val drivers = open("Add a secondary driver")
        AppStart.waitFor { "Share the driving" in AppStart.texts(drivers) }
        shows("Share the driving", "Dana Martin")
        tap("Invite a driver")
        fill(drivers, "First name", "Sam")
        fill(drivers, "Last name", "Petit")
        fill(drivers, "Email", "sam@example.test")
        tap("Send the invitation")
        assertTrue(received().toString(), received().any {
            it.startsWith("POST /api/v1/dashboard/rentals/1001/secondary_driver_requests") && it.contains("sam@example.test")
        })
        assertTrue(drivers.isFinishing)
    }

    @Test
    fun acceptAnInvitationFromALink() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.start("https://www.carshare.example/mobile?rental_id=1001&secondary_driver_request_id=1" +
            "&title=Drive+Lucas%27s+Renault+Zoe&message=Lucas+invites+you+to+drive+during+his+rental." +
            "&positive_button_title=Accept&negative_button_title=Not+now#secondary_driver_request_accept")
        shows("Drive Lucas's Renault Zoe", "Accept")
        tap("Accept")
        assertTrue(received().toString(), received().any {
            it.startsWith("PATCH /api/v1/dashboard/rentals/1001/secondary_driver_requests/1/accept")
        })
    }

    @Test
    fun inTripToolsFuelAndPhotos() {
        rentalPage()
        val fuel = open("Fuel level")
        shows("At pick-up", "Now")
        fuel.finish()
        open("Add photos of the trip")
        shows("Send the photos")
    }

    @Test
    fun ownerClaimsCleaningAndRechargingFees() {
        AppStart.online()
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        ownerRentalPage(1001)
        claim("Claim cleaning fees", "The car was returned dirty", "mess_requests")
        claim("Claim recharging fees", "The car was returned with a low battery", "recharging_fee_requests")
    }

    /**
     * The owner's fee claim opened from the rental page's [action]: a photo taken (the form can't
     * be sent before it is uploaded), the reason and amount typed, the claim sent to [path].
     */
    private fun claim(action: String, reasonLabel: String, path: String) {
        val form = open(action)
        val send = AppStart.viewWithText(form, "Send the claim")
        assertFalse(send.isEnabled)

        shadowOf(AppStart.app).clearNextStartedActivities()
        tap("Photos")
        val camera = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component?.className)
        @Suppress("DEPRECATION")
        camera.getParcelableArrayListExtra<InspectionStepConfig>("CameraActivity.STEPS")!!.forEach { writePhoto(it.file) }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, Intent())
        fill(form, reasonLabel, "Sand and crumbs on the seats.")
        fill(form, "Amount (€)", "25")
        AppStart.waitFor { send.isEnabled }
        assertTrue(received().any { it.startsWith("GET /api/v1/pictures/upload_settings") })

        send.performClick()
        AppStart.settle(1000)
        assertTrue(received().toString(), received().any {
            it.startsWith("POST /api/v1/dashboard/rentals/1001/$path") && it.contains("/agreement-photos/photo-") && it.contains("\"25\"")
        })
        assertTrue(form.isFinishing)
    }

    /** The camera's photo at the file it names. */
    private fun writePhoto(file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    /**
     * A finger dragging [node]'s wheel up by one row of [rowHeight] px (past the touch slop), then
     * resting before it lifts, so the wheel snaps to the next row rather than flinging on.
     */
    private fun swipeUp(root: View, node: SemanticsNode, rowHeight: Float) {
        val looper = shadowOf(Looper.getMainLooper())
        val x = node.boundsInRoot.center.x
        val from = node.boundsInRoot.center.y
        val distance = ViewConfiguration.get(root.context).scaledTouchSlop + rowHeight
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0).let {
            root.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, from)
        for (step in 1..20) {
            looper.idleFor(Duration.ofMillis(16))
            touch(MotionEvent.ACTION_MOVE, from - distance * step / 20)
        }
        looper.idleFor(Duration.ofMillis(300))
        touch(MotionEvent.ACTION_UP, from - distance)
        looper.idleFor(Duration.ofSeconds(1))
        AppStart.settle(2000)
    }

    private fun composeRoot(activity: Activity): ViewRootForTest {
        fun find(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView) ?: error("No Compose content")
    }

    /** Taps what [node] shows (the clickable node around it), then lets the screen's animations end. */
    private fun click(node: SemanticsNode) {
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppStart.settle(2000)
    }

    private fun descendants(node: SemanticsNode): List<SemanticsNode> =
        node.children.flatMap { listOf(it) + descendants(it) }
}
