package com.syvafen.android.presentation.rental.agreement

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import bluetooth.InversBoxStandIn
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.system.service.rental.CarConnectionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J8 from the start, over Bluetooth: the driver opens the check-in of a rental whose connected car
 * takes commands over Bluetooth (`is_bluetooth_enabled`), takes the walk-around photos, and the
 * unlock step fetches the car's key from the server and hands it to the connection service, which
 * finds the car's box, hands it the key and sends the signed unlock; the car opens, the screen says
 * so, and the result (with the box's readings) is uploaded to the server.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothCheckinJobTest {

    @Test
    fun `a connected check-in unlocks the car over Bluetooth`() {
        AppStart.backend.state().find("rental_cars", 201)!!.addProperty("is_bluetooth_enabled", true)
        // The phone: it has Bluetooth LE, on and allowed.
        shadowOf(AppStart.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(AppStart.app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        AppStart.online()
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val service = ConnectedCheckinJobTest.bindCarConnectionService()
        val flow = AppStart.start("syvafen://dashboard/rentals/1001/driver/agreement")
        assertTrue(flow is RentalAgreementActivity)

        Taps.tap("Take the pictures")
        ConnectedCheckinJobTest.takePhotos(flow)
        Taps.tap("Next")
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1001/driver/car/tokens") } }
        AppStart.settle(1000)
        val command = generateSequence { shadowOf(AppStart.app).nextStartedService }
            .first { it.component?.className == CarConnectionService::class.java.name && it.hasExtra("CarConnectionService.COMMAND") }
            .let(AppStart::delivered)
        assertEquals(CarConnectionService.Command.CAR_UNLOCK, command.getSerializableExtra("CarConnectionService.COMMAND"))

        // The car's box, locked, in reach, provisioned with the key the server issued for it.
        val key = command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        val box = InversBoxStandIn(key.deviceId, key.tokenAsByteArray, key.sessionKeyAsByteArray, true, 42100, 62, 47.2184, -1.5536)
        AppStart.carBoxInReach(box)
        service.onStartCommand(command, 0, 1)
        AppStart.waitFor { Taps.texts().contains("The car is unlocked") }
        assertFalse(box.isLocked())
        // no command through the server
        assertTrue(AppStart.backend.received().none { it.method == "POST" && it.path.endsWith("rentals/1001/driver/car/unlocks") })
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.contains("rentals/1001/driver/car/unlocks/with_token") } }
        val result = AppStart.backend.received().last { it.path.contains("car/unlocks/with_token") }
        assertTrue(result.toString(), result.body.contains("\"central_lock\":\"unlocked\"") && result.body.contains("\"fuel_level\":62"))
    }
}
