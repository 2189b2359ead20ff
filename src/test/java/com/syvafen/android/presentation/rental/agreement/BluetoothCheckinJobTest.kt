package com.syvafen.android.presentation.rental.agreement

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import bluetooth.ConnectBoxStandIn
import bluetooth.InversBoxStandIn
import bluetooth.VulogBoxStandIn
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.system.service.rental.CarConnectionService
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * From the start, over Bluetooth: the driver opens the check-in of a rental whose connected car
 * takes commands over Bluetooth (`is_bluetooth_enabled`), takes the walk-around photos, and the
 * unlock step fetches the car's key from the server and hands it to the connection service, which
 * finds the car's box, hands it the key and sends the signed unlock; the car opens, the screen says
 * so, and the result (with the box's readings) is uploaded to the server; the box then reads the battery
 * level, which the check-in sends as read automatically. Its check-out reads the fuel level and locks the car through the box the same way. The key names
 * the kind of box (Invers when it names none, Vulog, Connect), and the app speaks that box's protocol; a
 * box holding another key refuses the command.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothCheckinJobTest {

    @Test
    fun `a connected check-in unlocks the car over Bluetooth`() {
        aBluetoothCarAndPhone()
        AppStart.driverOnline()
        val (service, command, flow) = unlockStep(1001)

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

        // The battery level is read by the box (the unlock's service let go, a new one bound) and confirmed.
        service.onDestroy()
        val readService = ConnectedCheckinJobTest.bindCarConnectionService()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        flow.findViewById<View>(R.id.iv_spotless).performClick()
        AppStart.settle(500)
        Taps.tap("Next")
        val read = nextCarCommand()
        assertEquals(CarConnectionService.Command.CAR_STATE, read.getSerializableExtra("CarConnectionService.COMMAND"))
        readService.onStartCommand(read, 0, 1)
        AppStart.waitFor { "Reading the battery level" !in Taps.texts() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Is this the battery level shown in the car?"))
        Taps.tap("Next")
        Taps.tap("Take a picture")
        ConnectedCheckinJobTest.takePhotos(flow)
        Taps.type("42100")
        Taps.tap("Next")
        AppStart.waitFor { Taps.texts().contains("See my rental") }
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkin") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("rentals/1001/driver/checkin") }.body
        assertTrue(posted, posted.contains("is_fuel_level_auto=true") && posted.contains("fuel_level=62"))
    }

    @Test
    fun `a Vulog car's check-in unlocks it through its box`() {
        aBluetoothPhone()
        jadeOnline()
        val (service, command) = unlockStep(1004)

        // Its key names a Vulog box: the box, locked, in reach, challenges the phone, then unlocks.
        val key = command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        assertEquals(CarProvider.VULOG, key.provider)
        val box = VulogBoxStandIn(key.deviceId, key.sessionKeyAsByteArray, true, 23400, 55, 47.2003, -1.5912)
        AppStart.carBoxInReach(box)
        service.onStartCommand(command, 0, 1)
        AppStart.waitFor { Taps.texts().contains("The car is unlocked") }
        assertFalse(box.isLocked())
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.contains("rentals/1004/driver/car/unlocks/with_token") } }
        val result = AppStart.backend.received().last { it.path.contains("car/unlocks/with_token") }
        assertTrue(result.toString(), result.body.contains("\"central_lock\":\"unlocked\"") && result.body.contains("\"fuel_level\":55"))
    }

    @Test
    fun `a box holding another key refuses the unlock, and the screen says so`() {
        aBluetoothPhone()
        jadeOnline()
        val (service, command) = unlockStep(1005)

        // The Connect car's box in reach holds another key than the one the server issued: it cannot
        // authenticate the phone's unlock and refuses it; the car stays locked, and the failure is reported.
        val key = command.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!
        assertEquals(CarProvider.GETAROUND, key.provider)
        val box = ConnectBoxStandIn(key.deviceId, ByteArray(16) { 7 }, ByteArray(16) { 7 }, true, 61200, 48, 47.2325, -1.5466)
        AppStart.carBoxInReach(box)
        service.onStartCommand(command, 0, 1)
        AppStart.waitFor { Taps.texts().contains("The car could not be unlocked") }
        assertTrue(box.isLocked())
        AppStart.waitFor {
            AppStart.backend.state().all("car_command_results").any { it.get("rental_id").asInt == 1005 && !it.get("error").isJsonNull }
        }
    }

    @Test
    fun `a connected check-out locks the car over Bluetooth`() {
        aBluetoothCarAndPhone()
        AppStart.driverOnline()
        lateinit var box: InversBoxStandIn
        val result = lockedAtCheckOut(1001) { key ->
            box = InversBoxStandIn(key.deviceId, key.tokenAsByteArray, key.sessionKeyAsByteArray, false, 42350, 40, 47.2184, -1.5536)
            AppStart.carBoxInReach(box)
        }
        assertTrue(box.isLocked())
        assertTrue(result, result.contains("\"central_lock\":\"locked\"") && result.contains("\"mileage\":42350"))
    }

    @Test
    fun `a Connect car's check-out locks it through its box`() {
        aBluetoothPhone()
        jadeOnline()
        lateinit var box: ConnectBoxStandIn
        val result = lockedAtCheckOut(1005) { key ->
            assertEquals(CarProvider.GETAROUND, key.provider)
            box = ConnectBoxStandIn(key.deviceId, key.tokenAsByteArray, key.sessionKeyAsByteArray, false, 61200, 40, 47.2325, -1.5466)
            AppStart.carBoxInReach(box)
        }
        assertTrue(box.isLocked())
        assertTrue(result, result.contains("\"central_lock\":\"locked\"") && result.contains("\"fuel_level\":40"))
    }

    @Test
    fun `a Connect box holding another key refuses the check-out's fuel reading`() {
        aBluetoothPhone()
        jadeOnline()
        // The phone cannot authenticate the box's refusal, a final failure; the fuel step takes any first
        // failure of its reading as a car not found nearby and offers to retry.
        fuelReadAtCheckOut(1005) { key ->
            AppStart.carBoxInReach(ConnectBoxStandIn(key.deviceId, ByteArray(16) { 7 }, ByteArray(16) { 7 }, true, 61200, 48, 47.2325, -1.5466))
        }
        assertTrue(Taps.texts().toString(), Taps.texts().containsAll(listOf("Car not found", "The car XY-204-ZA was not found nearby. Move closer and try again.", "Retry")))
    }

    /** The driver's check-in of [rentalId] up to its unlock step: the connection service and the unlock handed to it. */
    private fun unlockStep(rentalId: Int): Triple<CarConnectionService, Intent, Activity> {
        val service = ConnectedCheckinJobTest.bindCarConnectionService()
        val flow = ConnectedCheckinJobTest.walkAroundTaken(rentalId)
        Taps.tap("Next")
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/$rentalId/driver/car/tokens") } }
        val command = nextCarCommand()
        assertEquals(CarConnectionService.Command.CAR_UNLOCK, command.getSerializableExtra("CarConnectionService.COMMAND"))
        return Triple(service, command, flow)
    }

    /**
     * The driver's check-out of [rentalId], its check-in done at 42100 km, to the end of its fuel step's
     * reading from the car's box, which [boxInReach] puts in reach with the key the app fetched.
     * Answers the connection service and the check-out's screen.
     */
    private fun fuelReadAtCheckOut(rentalId: Int, boxInReach: (CarToken) -> Unit): Pair<CarConnectionService, Activity> {
        AppStart.agreementCheckedIn(rentalId, "driver", "checkout", mileage = 42100, fuelLevel = 62)
        val service = ConnectedCheckinJobTest.bindCarConnectionService()
        val flow = ConnectedCheckinJobTest.walkAroundTaken(rentalId)
        Taps.tap("Next")
        Taps.tap("I have not noticed any new damage")
        Taps.tap("Next")
        if (rentalId == 1001) Taps.tap("The car is charging") // the Zoe is electric

        // The fuel step reads the level from the car's box: the app fetches the car's key and hands
        // the state read to the connection service; the box answers it.
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/$rentalId/driver/car/tokens") } }
        val read = nextCarCommand()
        assertEquals(CarConnectionService.Command.CAR_STATE, read.getSerializableExtra("CarConnectionService.COMMAND"))
        boxInReach(read.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")!!)
        service.onStartCommand(read, 0, 1)
        AppStart.waitFor { Taps.texts().none { it.startsWith("Reading the") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppStart.settle(1000)
        return service to flow
    }

    /**
     * The driver's check-out of [rentalId] past its fuel step's reading ([fuelReadAtCheckOut]): the lock
     * step locks the car through the box (no command through the server). Answers the result the app uploads.
     */
    private fun lockedAtCheckOut(rentalId: Int, boxInReach: (CarToken) -> Unit): String {
        val (service, flow) = fuelReadAtCheckOut(rentalId, boxInReach)
        Taps.tap("Next") // the level read is confirmed
        // The fuel step stopped the service and let it go, so Android ends it; the lock step binds a new one.
        service.onDestroy()
        val lockService = ConnectedCheckinJobTest.bindCarConnectionService()

        Taps.tap("Take a picture")
        ConnectedCheckinJobTest.takePhotos(flow)
        Taps.type("42350")
        Taps.tap("Next")

        // The lock step hands the lock to the connection service; the box locks the car.
        Taps.tap("Next")
        val lock = nextCarCommand()
        assertEquals(CarConnectionService.Command.CAR_LOCK, lock.getSerializableExtra("CarConnectionService.COMMAND"))
        lockService.onStartCommand(lock, 0, 1)
        AppStart.waitFor { Taps.texts().contains("The car is locked") }
        assertTrue(AppStart.backend.received().none { it.method == "POST" && it.path.endsWith("rentals/$rentalId/driver/car/locks") })
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.contains("rentals/$rentalId/driver/car/locks/with_token") } }
        return AppStart.backend.received().last { it.path.contains("car/locks/with_token") }.body
    }

    /** The next command the app hands the car connection service, as the service receives it. */
    private fun nextCarCommand(): Intent {
        var command: Intent? = null
        val seen = mutableListOf<String>()
        val end = System.currentTimeMillis() + 10_000
        while (command == null && System.currentTimeMillis() < end) {
            command = generateSequence { shadowOf(AppStart.app).nextStartedService }
                .onEach { seen += it.toString() + it.extras?.keySet() }
                .firstOrNull { it.component?.className == CarConnectionService::class.java.name && it.hasExtra("CarConnectionService.COMMAND") }
            AppStart.settle(100)
        }
        assertTrue("no car command; services started: $seen", command != null)
        return AppStart.delivered(command!!)
    }

    /** The rental's car takes commands over Bluetooth; the phone has Bluetooth LE, on and allowed. */
    private fun aBluetoothCarAndPhone() {
        AppStart.backend.state().find("rental_cars", 201)!!.addProperty("is_bluetooth_enabled", true)
        aBluetoothPhone()
    }

    /** The phone has Bluetooth LE, on and allowed. */
    private fun aBluetoothPhone() {
        shadowOf(AppStart.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(AppStart.app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    }

    /** Jade, the driver of rentals 1004 (a Vulog car) and 1005 (a Connect car), logged in on a phone that is online. */
    private fun jadeOnline() {
        AppStart.online()
        AppStart.returningUser()
        AppStart.logIn("jade@example.test", "driver-password")
    }
}
