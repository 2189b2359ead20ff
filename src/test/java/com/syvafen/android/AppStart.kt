package com.syvafen.android

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import backend.BackendServer
import com.google.gson.JsonObject
import bluetooth.ConnectBoxStandIn
import bluetooth.InversBoxStandIn
import bluetooth.VulogBoxStandIn
import com.syvafen.android.data.repository.OnboardingRepository
import com.syvafen.android.manager.SessionManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The app as a user reaches it, for the job tests and the start command: Robolectric has created the
 * manifest's application (TestDRApplication, with its backend stand-in); [start] opens the launcher
 * activity, or the activity that takes a VIEW of a URL, and [follow] opens each activity the app
 * starts in turn, as Android would.
 */
object AppStart {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val backend: BackendServer get() = TestDRApplication.backend

    /** The device's browser, which takes the web pages. */
    fun browserInstalled() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** A returning user: the app's onboarding was shown on an earlier start. */
    fun returningUser() = OnboardingRepository(app).setAppOnboardingShown()

    /** Logs in through the app's session, as the log-in screen does. */
    fun logIn(email: String, password: String) {
        SessionManager.getInstance().init(app)
        var loggedIn = false
        SessionManager.getInstance().logIn(app, email, password).subscribe({ loggedIn = true }, { throw AssertionError(it) })
        waitFor { loggedIn }
    }

    /** The driver of the check-in and check-out jobs' rentals, logged in on a phone that is online. */
    fun driverOnline() {
        online()
        returningUser()
        logIn("lucas@example.test", "driver-password")
    }

    /**
     * The server holds [rentalId]'s agreement of [type] in [state], its check-in done at [mileage] km with
     * the tank at [fuelLevel]%. Returns the agreement, for a test to add to.
     */
    fun agreementCheckedIn(rentalId: Int, type: String, state: String, mileage: Int, fuelLevel: Int): JsonObject =
        backend.state().insert("agreements", JsonObject().apply {
            addProperty("rental_id", rentalId)
            addProperty("type", type)
            addProperty("state", state)
            addProperty("checkin_mileage", mileage)
            addProperty("checkin_fuel_level", fuelLevel)
        })

    /** Opens the launcher activity (or the one for [url]) and whatever it starts; the top one. */
    fun start(url: String? = null): Activity {
        val intent = if (url.isNullOrEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName)
        }
        return start(intent)
    }

    /** Opens the activity the app started last (a click, a row, a push) and whatever it starts in turn. */
    fun follow(): Activity = start(shadowOf(app).nextStartedActivity ?: error("The app started no activity"))

    /** Opens the activity [first] names or resolves to (an intent the app builds, as a push does), and so on. */
    fun start(first: Intent): Activity {
        var intent: Intent? = first
        var top: Activity? = null
        while (intent != null) {
            if ((intent.component?.packageName ?: intent.`package` ?: app.packageName) != app.packageName) {
                // another app's screen (the system's permission dialog, a browser): not the app's own
                intent = shadowOf(app).nextStartedActivity
                continue
            }
            // as on a device, a screen named by its class opens only if the manifest declares it
            val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
                ?: error("No activity of the manifest takes $intent")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(target) as Class<out Activity>
            top = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            intent = shadowOf(app).nextStartedActivity
        }
        return top ?: error("The app opened none of its own activities")
    }

    /** The activities created from now on, in order (the ones under the top one too). */
    fun createdFromNow(): List<Activity> {
        val created = mutableListOf<Activity>()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { created += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        return created
    }

    /** Runs the main looper while the app's background work (network, database) answers. */
    fun settle(millis: Long = 3000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Runs the main looper frame by frame, a bounded number of steps: a popup's animation never lets it idle. */
    fun frames(steps: Int = 400) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(steps) { if (looper.isIdle) looper.idleFor(Duration.ofMillis(16)) else looper.runOneTask() }
    }

    /** Runs the main looper until [done] holds (at most 10 s), and checks that it does. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The texts visible in [view]'s tree, Compose's included. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
                    ?: node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
            }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * The texts of [activity] once its Compose content is laid out: Compose lays out what changed
     * (a list's rows) when a frame is drawn, and Robolectric draws none; the layout is run here, as
     * Compose's own test rule does.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun laidOutTexts(activity: Activity): List<String> {
        fun layOut(view: View) {
            if (view is ViewRootForTest) view.measureAndLayoutForTest()
            if (view is ViewGroup) (0 until view.childCount).forEach { layOut(view.getChildAt(it)) }
        }
        layOut(activity.window.decorView)
        return texts(activity)
    }

    /** The visible view showing [text], as a user finds it to tap it. */
    fun viewWithText(activity: Activity, text: String): View =
        find(activity.window.decorView) { it is TextView && it.isShown && it.text?.toString() == text }
            ?: error("No view shows \"$text\": ${texts(activity)}")

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /**
     * The phone is online: its network validated, as WorkManager's network constraint asks (a job
     * that uploads through a worker waits for it); Robolectric's default network is not.
     */
    fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * A car's box is in the phone's reach: the phone's scan finds it under its device id, and a GATT
     * link to it (which Robolectric leaves unconnected) reaches the box, as a box in reach answers.
     */
    fun carBoxInReach(box: InversBoxStandIn) = carBoxInReach(box.deviceId, box.services(), box::link)

    fun carBoxInReach(box: VulogBoxStandIn) = carBoxInReach(box.deviceId, box.services(), box::link)

    fun carBoxInReach(box: ConnectBoxStandIn) = carBoxInReach(box.deviceId, box.services(), box::link)

    private fun carBoxInReach(deviceId: String, services: List<BluetoothGattService>, link: (BluetoothGattCallback) -> BluetoothGattCallback) {
        // an address of its own (a device is its address): several boxes may be in reach
        val device = ShadowBluetoothDevice.newInstance("0C:1A:" + "%08X".format(deviceId.hashCode()).chunked(2).joinToString(":"))
        shadowOf(device).setName(deviceId)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadow = shadowOf(gatt)
            services.forEach(shadow::addDiscoverableService)
            shadow.setGattCallback(link(shadow.gattCallback))
            gatt.connect()
        }
        val scanner = app.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner
        shadowOf(scanner).addScanResult(ScanResult(device, null, -50, 0))
    }

    /**
     * An intent as Android hands it to the component it starts: through a parcel (Robolectric hands
     * over the very object, whose parcelable extras then skip their own unparcelling).
     */
    fun delivered(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(app.classLoader) }
        } finally {
            parcel.recycle()
        }
    }
}
