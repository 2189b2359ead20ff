package com.syvafen.android.presentation.owner.carkeys

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import bluetooth.ConnectBoxStandIn
import bluetooth.InversBoxStandIn
import bluetooth.VulogBoxStandIn
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.domain.rental.bluetooth.BluetoothRetryPolicy
import com.syvafen.android.presentation.car.CarDashboardJobTest
import com.syvafen.android.presentation.rental.lock.CarLockActivity
import com.syvafen.android.system.service.rental.CarConnectionService
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the start: an owner whose cars can be managed offline finds the car keys in the account
 * tab; only the connected car is listed, its Bluetooth key (token) is fetched and kept, and its row
 * offers lock and unlock: lock opens the lock screen, which hands the command and the key to the
 * connection service that talks to the car's box. With the box in reach the car locks and the
 * result reaches the server; with no box in reach the lock fails, and the failure reaches the server.
 * A car's key names its kind of box (Invers when it names none, Vulog, Connect), whose protocol the
 * service speaks: an owner's Vulog car unlocks and her Connect car locks through their boxes.
 */
@RunWith(RobolectricTestRunner::class)
class OwnerCarKeysJobTest {

    @Test
    fun theAccountTabsCarKeysLockTheConnectedCar() {
        val (service, lock, command) = openTheLockFromTheCarKeys()

        // The car's box, open, in reach, provisioned with the key the server issued for it: the
        // service finds it, hands it the key, and sends the signed lock.
        val key = command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        val box = InversBoxStandIn(key.deviceId, key.tokenAsByteArray, key.sessionKeyAsByteArray, false, 12800, 70, 47.2184, -1.5536)
        AppStart.carBoxInReach(box)
        service.onStartCommand(command, 0, 1)
        AppStart.waitFor { AppStart.app.getString(R.string.agreement_open_lock_locking_success_title) in AppStart.texts(lock) }
        assertTrue(box.isLocked())
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("dashboard/car_keys/lock_with_token") } }
        val report = AppStart.backend.received().single { it.path.endsWith("dashboard/car_keys/lock_with_token") }
        assertTrue(report.body, report.body.contains("\"token_id\":102") && report.body.contains("\"central_lock\":\"locked\"") && !report.body.contains("\"error\""))
    }

    @Test
    fun withNoBoxInReachTheLockFailsAndTheFailureIsReported() {
        val (service, lock, command) = openTheLockFromTheCarKeys()

        // No box answers here: the phone's scan for it fails at each try; the lock screen tells so
        // and the failed command is reported to the server with the car's key.
        service.onStartCommand(command, 0, 1)
        val bluetooth = AppStart.app.getSystemService(BluetoothManager::class.java).adapter
        val scanner = shadowOf(bluetooth.bluetoothLeScanner)
        val failed = mutableSetOf<ScanCallback>()
        repeat(BluetoothRetryPolicy.MAX_RETRIES + 1) {
            AppStart.waitFor { scanner.scanCallbacks.any { it !in failed } }
            scanner.scanCallbacks.filter { failed.add(it) }.forEach { it.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR) }
        }
        AppStart.waitFor { AppStart.app.getString(R.string.agreement_open_lock_locking_error_title) in AppStart.texts(lock) }
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("dashboard/car_keys/lock_with_token") } }
        val report = AppStart.backend.received().single { it.path.endsWith("dashboard/car_keys/lock_with_token") }
        assertTrue(report.body, report.body.contains("\"token_id\":102") && report.body.contains("SCAN_FAILED"))
    }

    @Test
    fun theCarKeysUnlockAVulogCarAndLockAConnectCarThroughTheirBoxes() {
        // Camille's Renault Twingo has a Vulog box, her Peugeot 208 a Connect box: each key names its box.
        AppStart.returningUser()
        AppStart.logIn("camille@example.test", "owner-password")
        val keys = carKeysFrom { AppStart.start() }
        AppStart.waitFor { "Peugeot 208" in AppStart.laidOutTexts(keys) }
        AppStart.waitFor { listOf(108, 109).all { car -> AppStart.backend.received().any { it.path.endsWith("dashboard/cars/$car/tokens/$car") } } }
        AppStart.settle(2000)

        val (vulogService, unlock, unlockCommand) = lockScreen("Renault Twingo", R.string.owner_lock_unlock_unlock)
        assertEquals(CarConnectionService.Command.CAR_UNLOCK, unlockCommand.getSerializableExtra("CarConnectionService.COMMAND"))
        val vulogKey = unlockCommand.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        assertEquals(CarProvider.VULOG, vulogKey.provider)
        val vulog = VulogBoxStandIn(vulogKey.deviceId, vulogKey.sessionKeyAsByteArray, true, 8300, 64, 47.1853, -1.5497)
        AppStart.carBoxInReach(vulog)
        vulogService.onStartCommand(unlockCommand, 0, 1)
        AppStart.waitFor { AppStart.app.getString(R.string.agreement_open_unlock_unlocking_success_title) in AppStart.texts(unlock) }
        assertFalse(vulog.isLocked())
        unlock.finish()
        AppStart.settle(1000)

        val (connectService, lock, lockCommand) = lockScreen("Peugeot 208", R.string.owner_lock_unlock_lock)
        val connectKey = lockCommand.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        assertEquals(CarProvider.GETAROUND, connectKey.provider)
        val connect = ConnectBoxStandIn(connectKey.deviceId, connectKey.tokenAsByteArray, connectKey.sessionKeyAsByteArray, false, 15400, 38, 47.2275, -1.5155)
        AppStart.carBoxInReach(connect)
        connectService.onStartCommand(lockCommand, 0, 1)
        AppStart.waitFor { AppStart.app.getString(R.string.agreement_open_lock_locking_success_title) in AppStart.texts(lock) }
        assertTrue(connect.isLocked())
        AppStart.waitFor { AppStart.backend.received().count { it.method == "POST" && it.path.contains("dashboard/car_keys/") } == 2 }
        val reports = AppStart.backend.received().filter { it.path.contains("dashboard/car_keys/") }.map { it.body }
        assertTrue(reports.toString(), reports[0].contains("\"token_id\":108") && reports[0].contains("\"central_lock\":\"unlocked\""))
        assertTrue(reports.toString(), reports[1].contains("\"token_id\":109") && reports[1].contains("\"central_lock\":\"locked\""))
    }

    /** From the start to the lock screen: the car keys in the account tab, the connected car's row, its sheet's lock. */
    private fun openTheLockFromTheCarKeys(): Triple<CarConnectionService, Activity, Intent> {
        val keys = carKeysFrom(CarDashboardJobTest::ownerStart)
        AppStart.waitFor { "Peugeot 308 SW" in AppStart.laidOutTexts(keys) }
        assertTrue(AppStart.texts(keys).toString(), "Renault Clio" !in AppStart.texts(keys))
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("dashboard/cars/102/tokens/102") } }
        AppStart.settle(2000)

        val (service, lock, command) = lockScreen("Peugeot 308 SW", R.string.owner_lock_unlock_lock)
        assertEquals(CarConnectionService.Command.DOORS_LOCK, command.getSerializableExtra("CarConnectionService.COMMAND"))
        assertEquals("stand-in-box-car-102", command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")?.deviceId)
        return Triple(service, lock, command)
    }

    /** The phone as the owner left it (Bluetooth on and allowed, online); the car keys in the account tab of [start]'s screen. */
    private fun carKeysFrom(start: () -> Activity): Activity {
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val bluetooth = AppStart.app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(bluetooth).setEnabled(true)
        AppStart.online()
        val main = start()
        main.findViewById<View>(R.id.navigation_more).performClick()
        AppStart.settle()

        Taps.tap(AppStart.app.getString(R.string.account_menu_car_keys))
        val keys = AppStart.follow()
        assertTrue(keys is OwnerCarKeysActivity)
        return keys
    }

    /**
     * [car]'s row, its sheet's [action]: the lock screen. Answers the connection service (as Android
     * would create it for the lock screen's binding), the lock screen and the command it started the
     * service with.
     */
    private fun lockScreen(car: String, action: Int): Triple<CarConnectionService, Activity, Intent> {
        val service = Robolectric.buildService(CarConnectionService::class.java).create()
        shadowOf(AppStart.app).setComponentNameAndServiceForBindService(
            ComponentName(AppStart.app, CarConnectionService::class.java), service.get().onBind(null)
        )
        Taps.tap(car)
        Taps.tap(AppStart.app.getString(action))
        val lock = AppStart.follow()
        assertTrue(lock is CarLockActivity)
        // the service started with a command (the lock screen's binding shows as one without)
        val command = generateSequence { shadowOf(AppStart.app).nextStartedService }
            .first { it.component?.className == CarConnectionService::class.java.name && it.hasExtra("CarConnectionService.COMMAND") }
            .let(AppStart::delivered)
        return Triple(service.get(), lock, command)
    }
}
