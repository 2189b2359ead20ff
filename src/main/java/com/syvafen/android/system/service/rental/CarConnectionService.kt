/*
 * Runs one car command over Bluetooth as an Android service that can be both started and bound.
 * onStartCommand reads the command and CarToken from an intent built by create and shows a
 * foreground notification. processCommand then enables Bluetooth, scans for the token's device,
 * opens a provider-specific CarConnection and sends the command, restarting the whole chain when
 * BluetoothRetryPolicy allows. Every assignment to state posts the new State to the bound
 * callbacks on the main looper. onSuccess and onError both end in disconnect, which closes the
 * connection in a coroutine, may turn Bluetooth back off and leaves the foreground.
 */
package com.syvafen.android.system.service.rental

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.Looper

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.domain.rental.bluetooth.BluetoothDeviceScanner
import com.syvafen.android.domain.rental.bluetooth.BluetoothEnabler
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import com.syvafen.android.domain.rental.bluetooth.BluetoothNotAvailableException
import com.syvafen.android.domain.rental.bluetooth.BluetoothRetryPolicy
import com.syvafen.android.domain.rental.bluetooth.CarConnection
import com.syvafen.android.domain.rental.bluetooth.connect.ConnectCarConnection
import com.syvafen.android.domain.rental.bluetooth.invers.InversCarConnection
import com.syvafen.android.domain.rental.bluetooth.vulog.VulogCarConnection
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Coroutines launched in this scope run on the main thread under a SupervisorJob, so one failed
 * child does not cancel the others or the job itself.
 */
class CarConnectionService : Service(), CoroutineScope {

    /**
     * Each value picks a notification title in showForegroundNotification and a single
     * CarConnection call in processCommand(carConnection).
     */
    enum class Command {
        CAR_UNLOCK, CAR_LOCK, DOORS_UNLOCK, DOORS_LOCK, CAR_STATE
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * cancelChildren is used instead of cancel, so the job stays active and later starts of the
     * service can still launch work.
     */
    private var job: CompletableJob = SupervisorJob()

    /**
     * Success and Error carry the CarToken so that a listener can tell which car the outcome
     * belongs to.
     */
    sealed class State {
        /** The service is not processing any command **/
        object Disconnected : State()

        /** The service is processing a command **/
        object Processing : State()

        /** The service successfully executed a command on a car **/
        data class Success(
            val carToken: CarToken,
            val carResult: CarResult
        ) : State()

        /** An error happened during the processing of the command **/
        data class Error(
            val carToken: CarToken,
            val error: Throwable
        ) : State()
    }

    /**
     * Make sure to always instantiate this intent to [command] the service.
     */
    companion object {
        /**
         * The extra keys here must match the ones onStartCommand reads, or the start fails with
         * "Missing command." or "Missing car token.".
         */
        fun create(
            context: Context,
            carToken: CarToken,
            command: Command
        ): Intent {
            return Intent(context, CarConnectionService::class.java)
                .putExtra("CarConnectionService.CAR_TOKEN", carToken)
                .putExtra("CarConnectionService.COMMAND", command)
        }
    }

    interface BluetoothServiceCallback {
        fun onStateChanged(state: State)
    }

    inner class BluetoothServiceBinder : Binder() {

        /**
         * The list is a CopyOnWriteArrayList, so adding the same callback twice registers it
         * twice, and this call removes only one copy.
         */
        fun removeCallback(callback: BluetoothServiceCallback) {
            Timber.v("removeCallback $callback")
            callbacks.remove(callback)
        }

        fun addCallback(callback: BluetoothServiceCallback) {
            Timber.v("addCallback $callback")
            callbacks += callback
            // Dispatch the state right away.
            dispatchState()
        }
    }

    private val binder = BluetoothServiceBinder()
    /**
     * The setter dispatches on every assignment, even when the value does not change;
     * processCommand sets Processing again on each retry.
     */
    private var state: State = State.Disconnected
        private set(value) {
            field = value
            dispatchState()
        }

    /**
     * Posting to the main looper makes callbacks run on the main thread whatever thread changed
     * the state.
     */
    private val dispatchHandler: Handler =
        Handler(Looper.getMainLooper())

    /**
     * Copy-on-write lets a dispatch loop walk a snapshot while the binder adds or removes
     * callbacks.
     */
    private var callbacks = CopyOnWriteArrayList<BluetoothServiceCallback>()

    /**
     * command and carToken are set only in onStartCommand; the notification, analytics, onSuccess
     * and onError all read them, so they must not run before that.
     */
    private lateinit var command: Command
    private lateinit var carToken: CarToken
    internal var bluetoothAdapter: BluetoothAdapter? = null

    override fun onCreate() {
        super.onCreate()
        Timber.i("onCreate")
        val bluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        state = State.Disconnected
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Timber.i("onStartCommand")
        // The system may restart the service with a null intent; there is nothing to process then.
        intent ?: return START_NOT_STICKY
        // Stops the coroutines of an earlier start before command and carToken are replaced by the
        // new intent's values.
        job.cancelChildren()

        // error() throws IllegalStateException, so an intent not built by create makes this start
        // throw.
        command = intent.getSerializableExtra("CarConnectionService.COMMAND") as? Command
            ?: error("Missing command.")

        carToken = intent.getParcelableExtra<CarToken>("CarConnectionService.CAR_TOKEN")
            ?: error("Missing car token.")

        // As soon as the service is started, we create and set ourselves in the
        // foreground.
        showForegroundNotification()

        // Without an adapter the service goes straight to Error; carConnection is still null then,
        // so disconnect only removes the notification.
        val currentBluetoothAdapter = bluetoothAdapter
        if (currentBluetoothAdapter == null) {
            onError(BluetoothNotAvailableException())
            return START_NOT_STICKY
        }

        // Disable the bluetooth after disconnection if:
        // - The service has been started.
        // - The bluetooth was off when the service was started.
        disableBluetoothOnDisconnect = currentBluetoothAdapter.isEnabled.not()

        // The isEnabled check above has to come first because enableBluetooth turns Bluetooth on.
        processCommand(carToken.deviceId)
        return START_NOT_STICKY
    }

    /**
     * Read in the finally block of disconnect, and set again on every start.
     */
    var disableBluetoothOnDisconnect = false

    /**
     * Pending work is cancelled before disconnect launches its own coroutine, so that coroutine is
     * not cancelled with the others.
     */
    override fun onDestroy() {
        Timber.i("onDestroy")
        job.cancelChildren()
        disconnect()
        callbacks.clear()
        super.onDestroy()
    }

    private fun showForegroundNotification() {
        // The when covers every Command, so adding a value forces a title choice here.
        val notificationTitle = when (command) {
            Command.CAR_LOCK,
            Command.DOORS_LOCK -> R.string.agreement_open_lock_locking_title
            Command.CAR_UNLOCK,
            Command.DOORS_UNLOCK -> R.string.agreement_open_unlock_unlocking_title
            Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_checking
        }
        val (foregroundServiceNotification, notificationId) = NotificationController(this)
            .createNotification(
                null,
                getString(notificationTitle),
                NotificationController.Channel.BACKGROUND
            )

        startForeground(notificationId.toInt(), foregroundServiceNotification)
    }

    /**
     * The posted block reads state when it runs, not when it is posted: if Processing and then
     * Success are set before the main looper runs either post, both posts deliver Success.
     */
    private fun dispatchState() {
        Timber.v("dispatchState $state to $callbacks")
        dispatchHandler.post {
            for (callback in callbacks) {
                callback.onStateChanged(state)
            }
        }
    }

    /**
     * attempt starts at 0. When a step throws and shouldRetry(e, 0) is true, the whole chain runs
     * again with attempt 1, from enabling Bluetooth through sending the command, until the policy
     * refuses and onError gets the last exception.
     */
    private fun processCommand(
        deviceId: String,
        attempt: Int = 0
    ) {
        Timber.i("processCommand $command on $deviceId (attempt=$attempt)")
        state = State.Processing

        execute(
            {
                // Clears a connection left from a failed attempt; runCatching keeps a failing
                // disconnect from aborting the retry.
                if (carConnection != null) {
                    runCatching { carConnection?.disconnect() }
                    carConnection = null
                }
                enableBluetooth()
                val device = scanForDevice(deviceId)
                val connection = connect(device)
                processCommand(connection)
            },
            ::onSuccess,
            { e ->
                if (BluetoothRetryPolicy.shouldRetry(e, attempt)) {
                    processCommand(deviceId, attempt + 1)
                } else {
                    onError(e)
                }
            }
        )
    }

    /**
     * Each step measures wall-clock milliseconds and reports them under its own analytics path,
     * together with the device id.
     */
    private suspend fun enableBluetooth() {
        Timber.i("Enabling bluetooth…")
        val startTime = System.currentTimeMillis()
        val currentBluetoothAdapter = bluetoothAdapter ?: throw BluetoothNotAvailableException()
        val enabler = BluetoothEnabler(this, currentBluetoothAdapter)
        enabler.enableBluetooth()
        val duration = System.currentTimeMillis() - startTime
        AnalyticsUtils.sendViewWithValues(
            "/agreement/bluetooth/enable",
            mapOf("duration" to duration, "device_id" to carToken.deviceId)
        )
        Timber.v("Duration of /agreement/bluetooth/enable : ${duration}ms")
    }

    private suspend fun scanForDevice(deviceId: String): BluetoothDevice {
        Timber.i("Scanning for $deviceId…")
        val startTime = System.currentTimeMillis()
        val currentBluetoothAdapter = bluetoothAdapter ?: throw BluetoothNotAvailableException()
        val scanner = BluetoothDeviceScanner(currentBluetoothAdapter)
        val device = scanner.scan(deviceId)
        val duration = System.currentTimeMillis() - startTime
        AnalyticsUtils.sendViewWithValues(
            "/agreement/bluetooth/scan",
            mapOf("duration" to duration, "device_id" to carToken.deviceId)
        )
        Timber.v("Duration of /agreement/bluetooth/scan : ${duration}ms")
        return device
    }

    private var carConnection: CarConnection? = null

    private suspend fun connect(bluetoothDevice: BluetoothDevice): CarConnection {
        Timber.i("Connecting…")
        val startTime = System.currentTimeMillis()
        // A token without a provider is treated as INVERS; GETAROUND cars use
        // ConnectCarConnection.
        val connection: CarConnection = when (carToken.provider ?: CarProvider.INVERS) {
            CarProvider.INVERS -> {
                InversCarConnection(this, bluetoothDevice, carToken)
            }
            CarProvider.VULOG -> {
                VulogCarConnection(this, bluetoothDevice, carToken)
            }
            CarProvider.GETAROUND -> {
                ConnectCarConnection(this, bluetoothDevice, carToken)
            }
        }.also { carConnection = it }
        // The connection is stored in carConnection before connect() runs, so if connect throws,
        // the next retry or disconnect can still close it.
        connection.connect()
        val duration = System.currentTimeMillis() - startTime
        AnalyticsUtils.sendViewWithValues(
            "/agreement/bluetooth/connect",
            mapOf("duration" to duration, "device_id" to carToken.deviceId)
        )
        Timber.v("Duration of /agreement/bluetooth/connect : ${duration}ms")
        return connection
    }

    /**
     * Overloads processCommand(deviceId, attempt); it is the last step of the chain, and its
     * result goes to onSuccess.
     */
    private suspend fun processCommand(carConnection: CarConnection): CarResult {
        Timber.i("Processing…")
        val startTime = System.currentTimeMillis()
        val result = when (command) {
            Command.CAR_LOCK -> carConnection.carLock()
            Command.DOORS_LOCK -> carConnection.doorsLock()
            Command.CAR_UNLOCK -> carConnection.carUnlock()
            Command.DOORS_UNLOCK -> carConnection.doorsUnlock()
            Command.CAR_STATE -> carConnection.carState()
        }
        val duration = System.currentTimeMillis() - startTime
        AnalyticsUtils.sendViewWithValues(
            "/agreement/bluetooth/command",
            mapOf("duration" to duration, "device_id" to carToken.deviceId)
        )
        Timber.v("Duration of /agreement/bluetooth/command : ${duration}ms")
        return result
    }

    internal fun onSuccess(carResult: CarResult) {
        Timber.i("onSuccess  $carResult")
        state = State.Success(carToken, carResult)
        // We're done here, we can disconnect from the car.
        disconnect()
    }

    @SuppressLint("MissingPermission")
    internal fun onError(e: Throwable) {
        // Collects diagnostics for the error log: the devices connected over GATT and, for a
        // BluetoothException, its code, causeCode and status.
        val extraParams = mutableMapOf<String, Any?>()
        val connectionManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        extraParams["gatt_connected_devices"] = connectionManager.getConnectedDevices(BluetoothProfile.GATT)

        if (e is BluetoothException) {
            extraParams["code"] = e.code
            extraParams["cause_code"] = e.causeCode
            extraParams["status"] = e.status
        }

        Timber.e(e, "onError", extraParams)
        state = State.Error(carToken, e)
        // The error has been acknowledged, we can disconnect from the car.
        disconnect()
    }

    /**
     * The connection is captured by let before the field is cleared, so the coroutine closes the
     * old connection even if a new one replaces it. When no connection exists, Bluetooth is not
     * disabled here even if disableBluetoothOnDisconnect is true.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    private fun disconnect() {
        Timber.i("disconnect")
        carConnection?.let {
            val startTime = System.currentTimeMillis()
            launch {
                try {
                    it.disconnect()
                } catch (e: Exception) {
                    Timber.e(e, "disconnect : ${e.message}")
                } finally {
                    if (disableBluetoothOnDisconnect) {
                        // Disables only an adapter that is still enabled, and runs even when
                        // disconnect threw.
                        bluetoothAdapter?.takeIf { adapter -> adapter.isEnabled }?.disable()
                    }
                }
                // The duration covers the asynchronous close, because it is measured inside the
                // coroutine after disconnect returns or fails.
                val duration = System.currentTimeMillis() - startTime
                AnalyticsUtils.sendViewWithValues(
                    "/agreement/bluetooth/disconnect",
                    mapOf("duration" to duration, "device_id" to carToken.deviceId)
                )
                Timber.v("Duration of /agreement/bluetooth/disconnect : ${duration}ms")
            }
        }
        carConnection = null

        // Passing true also removes the notification that showForegroundNotification posted.
        stopForeground(true)
    }


    /**
     * Every client gets the same binder, so all of them share one callback list and one state.
     */
    override fun onBind(intent: Intent?): BluetoothServiceBinder {
        return binder
    }

}
