package com.syvafen.android.presentation.open.agreement

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.DialogInterface
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.syvafen.android.Taps
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.RadioButton
import com.syvafen.android.AppStart
import com.syvafen.android.R
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.presentation.support.CustomerSupportActivity
import com.syvafen.android.data.model.camera.WalkaroundStep
import com.syvafen.android.presentation.camera.WalkaroundCameraActivity
import com.syvafen.android.presentation.camera.WalkaroundPhotoViewerActivity
import com.syvafen.android.system.service.open.CheckinOpenAgreementPhotoUploadService
import com.syvafen.android.system.service.open.InteriorCheckinOpenAgreementPhotoUploadService
import com.syvafen.android.view.GasGaugeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The "open" agreement (the older screens, presentation.open.agreement): opened as the app opens it
 * (OpenAgreementActivity.create, the intent of its upload's notification and of the older rental web
 * view; the current start's agreement link opens RentalAgreementActivity), its help menu's customer
 * support rows open the help centre, the dialer and the mail; the driver takes the
 * walk-around photos (uploaded by the check-in's photo service), unlocks the car through the
 * stand-in, gives the fuel level and the interior's state, and confirms: the background task posts
 * the check-in to the stand-in. Opened again, the agreement is at its check-out: photos, fuel, no
 * damage, the pre-lock checklist, the lock, and the check-out posted.
 */
@RunWith(RobolectricTestRunner::class)
class OpenCheckinJobTest {

    @Test
    fun `an open check-in and check-out upload their photos, unlock and lock the car and are posted`() {
        AppStart.online()
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        bindUploadServices()
        val home = AppStart.start(OpenAgreementActivity.create(AppStart.app, 1002))
        assertTrue(home is OpenAgreementActivity)
        assertTrue(AppStart.texts(home).toString(), AppStart.texts(home).contains("0 of 4 checks done"))
        supportRowsOpenThePageDialerAndMail(home)

        // The walk-around: the camera is a device, its photos are written where it was asked to put them.
        click(home, R.id.bt_checkin_exterior_inspection)
        val camera = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(WalkaroundCameraActivity::class.java.name, camera.component?.className)
        @Suppress("DEPRECATION")
        camera.getParcelableArrayListExtra<WalkaroundStep>("WalkaroundCameraActivity.STEPS")!!.forEach { step ->
            step.destinationFile.parentFile?.mkdirs()
            step.destinationFile.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, Intent())
        AppStart.settle(500)
        // Then the photos taken show in the photo viewer, which the driver closes.
        assertEquals(WalkaroundPhotoViewerActivity::class.java.name, shadowOf(AppStart.app).nextStartedActivity.component?.className)
        runStartedServices()
        AppStart.waitFor { home.findViewById<android.view.View>(R.id.bt_checkin_unlock).isEnabled }

        // The unlock, confirmed in its dialog, runs against the stand-in's box.
        click(home, R.id.bt_checkin_unlock)
        val dialog = (home as FragmentActivity).supportFragmentManager.findFragmentByTag("UnlockDialogFragment") as? DialogFragment
        assertTrue(Taps.texts().toString(), dialog?.dialog?.isShowing == true)
        (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle(500)
        val unlock = shadowOf(AppStart.app).nextStartedActivity ?: error("No unlock screen: ${Taps.texts()}")
        finishStep(home, AppStart.start(unlock))
        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/open/car/unlocks") })

        click(home, R.id.bt_checkin_gas_level)
        val fuel = AppStart.start(shadowOf(AppStart.app).nextStartedActivity)
        fuel.findViewById<GasGaugeView>(R.id.open_agreement_fuel_gas_gauge).setPosition(0.75f)
        click(fuel, android.R.id.button1)
        finishStep(home, fuel)

        click(home, R.id.bt_checkin_interior_inspection)
        val interior = AppStart.start(shadowOf(AppStart.app).nextStartedActivity)
        interior.findViewById<RadioButton>(R.id.ch_o_a_e_declaration_no_damages_rb).performClick()
        AppStart.settle(500)
        click(interior, R.id.fooagreement_check_declaration_next_button)
        finishStep(home, interior)
        assertTrue(AppStart.texts(home).toString(), AppStart.texts(home).contains("4 of 4 checks done"))

        // The confirmation schedules the post of the check-in and shows the golden rules.
        click(home, R.id.bt_confirm)
        val completed = AppStart.start(shadowOf(AppStart.app).nextStartedActivity)
        assertTrue(AppStart.texts(completed).toString(), AppStart.texts(completed).contains("The golden rules"))
        runStartedServices()
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/open/checkin") } }

        // The check-in's steps closed themselves on confirmation; Android destroys a finished screen.
        listOf(home, interior).forEach { assertTrue(it.isFinishing); InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }

        // The check-out: the agreement opened again shows its check-out steps.
        val checkout = AppStart.start(OpenAgreementActivity.create(AppStart.app, 1002))
        assertTrue(AppStart.texts(checkout).toString(), AppStart.texts(checkout).contains("0 of 4 checks done"))
        click(checkout, R.id.exterior_inspection)
        val camera2 = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(WalkaroundCameraActivity::class.java.name, camera2.component?.className)
        @Suppress("DEPRECATION")
        camera2.getParcelableArrayListExtra<WalkaroundStep>("WalkaroundCameraActivity.STEPS")!!.forEach { step ->
            step.destinationFile.parentFile?.mkdirs()
            step.destinationFile.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        shadowOf(checkout).receiveResult(camera2, Activity.RESULT_OK, Intent())
        AppStart.settle(500)
        shadowOf(AppStart.app).nextStartedActivity
        runStartedServices()

        click(checkout, R.id.gas_level)
        val fuel2 = AppStart.start(shadowOf(AppStart.app).nextStartedActivity)
        fuel2.findViewById<GasGaugeView>(R.id.open_agreement_fuel_gas_gauge).setPosition(0.5f)
        click(fuel2, android.R.id.button1)
        finishStep(checkout, fuel2)

        click(checkout, R.id.damages)
        val damages = AppStart.start(shadowOf(AppStart.app).nextStartedActivity)
        damages.findViewById<RadioButton>(R.id.fragment_open_checkout_damages_declaration_no_damages).performClick()
        AppStart.settle(500)
        click(damages, R.id.fragment_open_checkout_damages_validate)
        finishStep(checkout, damages)
        AppStart.waitFor { checkout.findViewById<android.view.View>(R.id.confirm).isEnabled }

        // The pre-lock checklist, every item ticked, then the lock through the stand-in.
        click(checkout, R.id.confirm)
        val checklist = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        checklist.selectAllIndices()
        checklist.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        AppStart.settle(500)
        val lock = AppStart.start(shadowOf(AppStart.app).nextStartedActivity ?: error("No lock screen: ${Taps.texts()}"))
        finishStep(checkout, lock)
        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/open/car/locks") })
        runStartedServices()
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1002/open/checkout") } }
    }

    /**
     * The help menu opens customer support: its rows open the help centre's page (in the browser,
     * with a one-time token), the phone's dialer and the mail app, each with the stand-in's link.
     */
    private fun supportRowsOpenThePageDialerAndMail(home: Activity) {
        AppStart.browserInstalled()
        listOf("tel", "mailto").forEach { scheme ->
            val app = ComponentName("org.example.$scheme", "org.example.$scheme.App")
            shadowOf(AppStart.app.packageManager).addActivityIfNotPresent(app)
            shadowOf(AppStart.app.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
        shadowOf(home).clickMenuItem(R.id.menu_btn_help)
        val support = AppStart.follow()
        assertTrue(support is CustomerSupportActivity)
        AppStart.waitFor { "Write to us" in Taps.texts() }
        fun opened(row: String): String? {
            Taps.tap(row)
            val started = shadowOf(AppStart.app).nextStartedActivity
            @Suppress("DEPRECATION")
            return (started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: started).dataString
        }
        assertEquals("tel:+33100000000", opened("Call us"))
        assertEquals("mailto:support@carshare.example", opened("Write to us"))
        Taps.tap("Help centre")
        Robolectric.buildActivity(OneTimeTokenActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        val page = shadowOf(AppStart.app).nextStartedActivity.dataString!!
        assertTrue(page, page.startsWith(AppStart.backend.webBaseUrl() + "/help"))
        support.finish()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        AppStart.settle(500)
    }

    /** A step's screen closed: its result goes back to the check-in's steps, as Android hands it. */
    private fun finishStep(home: Activity, step: Activity) {
        // A step closes itself a moment after its result shows (a delayed post on the main looper).
        AppStart.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); step.isFinishing }
        shadowOf(home).receiveResult(step.intent, shadowOf(step).resultCode, shadowOf(step).resultIntent)
        AppStart.settle(1000)
    }

    private val services = HashMap<Class<*>, ServiceController<out Service>>()

    /**
     * Android creates a bound service and hands its binder to the binding client (the steps follow
     * their photos' upload service); Robolectric leaves that to the test. The service started later
     * is the same one.
     */
    private fun bindUploadServices() {
        listOf(CheckinOpenAgreementPhotoUploadService::class.java, InteriorCheckinOpenAgreementPhotoUploadService::class.java, com.syvafen.android.system.service.open.CheckoutOpenAgreementPhotoUploadService::class.java, com.syvafen.android.system.service.open.DamagesCheckoutOpenAgreementPhotoUploadService::class.java).forEach { type ->
            val controller = Robolectric.buildService(type).create()
            services[type] = controller
            shadowOf(AppStart.app).setComponentNameAndServiceForBindService(
                ComponentName(AppStart.app, type),
                controller.get().onBind(Intent(AppStart.app, type)),
            )
        }
    }

    /**
     * Android runs the services the app starts (the photo upload and its requests, the job that posts
     * the agreement); Robolectric leaves that to the test.
     */
    private fun runStartedServices() {
        var idle = 0
        while (idle < 3) {
            val intent = shadowOf(AppStart.app).nextStartedService
            if (intent == null) {
                idle++
                AppStart.settle(1000)
                continue
            }
            idle = 0
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Service>
            if (android.app.IntentService::class.java.isAssignableFrom(type)) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildIntentService(type as Class<out android.app.IntentService>, intent).create().handleIntent()
            } else {
                services.getOrPut(type) { Robolectric.buildService(type).create() }.withIntent(intent).startCommand(0, 1)
            }
            AppStart.settle(1000)
        }
    }
}
