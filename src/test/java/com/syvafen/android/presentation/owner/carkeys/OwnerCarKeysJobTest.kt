package com.syvafen.android.presentation.owner.carkeys

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import bluetooth.InversBoxStandIn
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.domain.rental.bluetooth.BluetoothRetryPolicy
import com.syvafen.android.presentation.car.CarDashboardJobTest
import com.syvafen.android.presentation.rental.lock.CarLockActivity
import com.syvafen.android.system.service.rental.CarConnectionService
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J17 from the start: an owner whose cars can be managed offline finds the car keys in the account
 * tab; only the connected car is listed, its Bluetooth key (token) is fetched and kept, and its row
 * offers lock and unlock: lock opens the lock screen, which hands the command and the key to the
 * connection service that talks to the car's box. With the box in reach the car locks and the
 * result reaches the server; with no box in reach the lock fails, and the failure reaches the server.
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

    /**
     * From the start to the lock screen: the car keys in the account tab, the connected car's row,
     * its sheet's lock. Answers the connection service (as Android would create it for the lock
     * screen's binding), the lock screen and the command it started the service with.
     */
    private fun openTheLockFromTheCarKeys(): Triple<CarConnectionService, Activity, Intent> {
        // The phone as the owner left it: Bluetooth on and allowed.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val bluetooth = AppStart.app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(bluetooth).setEnabled(true)
        AppStart.online()
        val service = Robolectric.buildService(CarConnectionService::class.java).create()
        shadowOf(AppStart.app).setComponentNameAndServiceForBindService(
            ComponentName(AppStart.app, CarConnectionService::class.java), service.get().onBind(null)
        )
        val main = CarDashboardJobTest.ownerStart()
        main.findViewById<View>(R.id.navigation_more).performClick()
        AppStart.settle()

        Taps.tap(AppStart.app.getString(R.string.account_menu_car_keys))
        val keys = AppStart.follow()
        assertTrue(keys is OwnerCarKeysActivity)
        AppStart.waitFor { "Peugeot 308 SW" in AppStart.laidOutTexts(keys) }
        assertTrue(AppStart.texts(keys).toString(), "Renault Clio" !in AppStart.texts(keys))
        AppStart.waitFor { AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("dashboard/cars/102/tokens/102") } }
        AppStart.settle(2000)

        Taps.tap("Peugeot 308 SW")
        Taps.tap(AppStart.app.getString(R.string.owner_lock_unlock_lock))
        val lock = AppStart.follow()
        assertTrue(lock is CarLockActivity)
        // the service started with a command (the lock screen's binding shows as one without)
        val command = generateSequence { shadowOf(AppStart.app).nextStartedService }
            .first { it.component?.className == CarConnectionService::class.java.name && it.hasExtra("CarConnectionService.COMMAND") }
            .let(AppStart::delivered)
        assertEquals(CarConnectionService.Command.DOORS_LOCK, command.getSerializableExtra("CarConnectionService.COMMAND"))
        assertEquals("stand-in-box-car-102", command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")?.deviceId)
        return Triple(service.get(), lock, command)
    }
}
