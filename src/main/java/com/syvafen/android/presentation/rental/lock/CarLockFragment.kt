/*
 * Runs one car command (lock, unlock or a state check) over Bluetooth and reports progress through
 * a circular progress view, a car photo and a status title and description. Between onStart and
 * onStop the fragment stays bound to CarConnectionService, so the service's state changes reach
 * the UI through bluetoothServiceCallback. On every resume it re-checks Bluetooth permission, the
 * adapter and location until all three pass; a failing check shows a prompt whose bottom-bar
 * button starts the matching system flow, and each flow's result comes back through
 * checkPermissionsAndExecuteCommand. Once the checks pass, the command is started as a foreground
 * service, and its Processing, Success and Error states drive the screen. Success, and errors that
 * arrive from the service, are handed to LockUnlockCommandResultUploaderWorker.create.
 */
package com.syvafen.android.presentation.rental.lock

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.domain.rental.bluetooth.BluetoothDeviceNotFoundException
import com.syvafen.android.domain.rental.bluetooth.BluetoothPermissionController
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.system.service.rental.CarConnectionService
import com.syvafen.android.system.service.rental.CarConnectionService.BluetoothServiceBinder
import com.syvafen.android.system.service.rental.CarConnectionService.BluetoothServiceCallback
import com.syvafen.android.system.service.rental.CarConnectionService.Command
import com.syvafen.android.system.service.rental.CarConnectionService.State
import com.syvafen.android.system.worker.LockUnlockCommandResultUploaderWorker
import com.raltatia.cobalt.presentation.view.CircleProgressBar
import com.raltatia.cobalt.presentation.view.CircleTransform
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit

class CarLockFragment : BaseFragment(R.layout.fragment_agreement_locker) {

    /**
     * The host activity must implement this, because requireCallback casts the activity to it; any
     * other host makes that cast throw ClassCastException.
     */
    interface Callback {
        fun setButton(@StringRes textRes: Int, listener: View.OnClickListener)
        fun setBottomBarVisible(visible: Boolean)
    }

    /**
     * Set true whenever a prompt, an error or success is on screen, and false while a command is
     * processing; outside code can only read it.
     */
    var isBackButtonEnabled: Boolean = false
        private set

    /**
     * Holds -1 only until onCreate reads the argument.
     */
    private var carId = -1L
    private var carPhotoUrl: String? = null
    /**
     * Holds the last result from the service. It is saved in onSaveInstanceState, restored in
     * onViewCreated and passed to the uploader in onError, where it is null unless an earlier
     * success or restored state set it.
     */
    private var carResult: CarResult? = null
    private lateinit var carPlateNumber: String
    /**
     * Cached result of the three readiness checks, written by invalidateBluetoothReadyState and
     * kept across recreation under STATE_BLUETOOTH_READY. When it is true, onResume skips its
     * checks and executeCommand goes straight to the service.
     */
    private var isBluetoothReady = false
    /**
     * Holds the result of bindService. Unbinding a connection that was never bound throws, so
     * unbindService only calls the context when this is true.
     */
    private var isServiceBound = false
    private lateinit var carToken: CarToken
    private lateinit var command: Command
    private var isOtaFallbackMenuEnabled = false
    /**
     * Keeps the intent from the last executeBluetoothCommand, so that a successful result can stop
     * that same service.
     */
    private var serviceIntent: Intent? = null
    private var binder: BluetoothServiceBinder? = null
    /**
     * Maps each service state onto the screen. Disconnected changes nothing, so the screen keeps
     * whatever it showed last.
     */
    private val bluetoothServiceCallback = object : BluetoothServiceCallback {
        override fun onStateChanged(state: State) {
            Timber.v("onStateChanged $state")
            when (state) {
                is State.Processing -> onCommandProcessing()
                is State.Success -> onBluetoothCommandSuccess(state.carResult)
                is State.Error -> onBluetoothCommandError(state.error)
                State.Disconnected -> Unit
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("onServiceConnected $name")
            // The service must return a BluetoothServiceBinder. Because the callback is registered
            // here, state changes arrive only while the fragment is bound, and unbindService
            // removes the callback again.
            val binder = service as BluetoothServiceBinder
            binder.addCallback(bluetoothServiceCallback)
            this@CarLockFragment.binder = binder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("onServiceDisconnected $name")
            // Only the binder reference is dropped here; isServiceBound stays true, so onStop
            // still unbinds the connection.
            binder = null
        }
    }

    private val statusTitleView: TextView by bind(R.id.check_lock_status_title)
    private val statusDescriptionView: TextView by bind(R.id.check_lock_status_description)
    private val commandProgressBar: CircleProgressBar by bind(R.id.check_lock_progress)
    private val carPhotoView: ImageView by bind(R.id.car_photo)
    /**
     * The launchers are field initialisers, so they are registered before the fragment is created,
     * as registerForActivityResult requires. Only RESULT_OK from the location resolution dialog
     * re-runs the checks; a cancel leaves the location prompt on screen.
     */
    private val locationActivationIntentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkPermissionsAndExecuteCommand()
            }
        }

    /**
     * Same handling for the system location settings screen. A result other than RESULT_OK re-runs
     * nothing here, which leaves the re-check to onResume for as long as isBluetoothReady is still
     * false.
     */
    private val locationActivationFallbackActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkPermissionsAndExecuteCommand()
            }
        }

    /**
     * The result is only logged. The re-check happens in onResume when the permission dialog
     * closes, because isBluetoothReady is still false at that point.
     */
    private val permissionActivityLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Timber.v("onRequestPermissionsResult $it")
        }

    /**
     * Re-runs the checks whatever the result code, so a declined activation request shows the
     * Bluetooth prompt again.
     */
    private val bluetoothActivationActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkPermissionsAndExecuteCommand()
        }

    /**
     * Like every resource getter below, this reads the lateinit command, so calling it before
     * onCreate throws UninitializedPropertyAccessException. Every Command value is matched, which
     * is why the when needs no else.
     */
    @get:StringRes
    private val processingTitleResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.string.agreement_open_lock_locking_title
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.string.agreement_open_unlock_unlocking_title
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_checking
            }

    @get:StringRes
    private val successTitleResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.string.agreement_open_lock_locking_success_title
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.string.agreement_open_unlock_unlocking_success_title
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_connected
            }

    @get:StringRes
    private val errorTitleResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.string.agreement_open_lock_locking_error_title
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.string.agreement_open_unlock_unlocking_error_title
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_switch_manual_title
            }

    @get:StringRes
    private val errorDescriptionResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.string.agreement_open_lock_locking_error_description
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.string.agreement_open_unlock_unlocking_error_description
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_switch_manual_title
            }

    @get:DrawableRes
    private val lockerDrawableResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.drawable.ic_open_agreement_locking
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.drawable.ic_open_agreement_unlocking
                Command.CAR_STATE -> R.drawable.ic_cobalt_fuel_tank
            }

    @get:StringRes
    private val permissionRequiredMessageResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK ->
                    R.string.agreement_open_bluetooth_permission_required_lock_android_message
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK ->
                    R.string.agreement_open_bluetooth_permission_required_unlock_android_message
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_permission_required_android_message
            }

    @get:StringRes
    private val permissionBlockedMessageResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK ->
                    R.string.agreement_open_bluetooth_permission_blocked_lock_android_message
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK ->
                    R.string.agreement_open_bluetooth_permission_blocked_unlock_android_message
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_permission_blocked_android_message
            }

    @get:StringRes
    private val locationRequiredMessageResId: Int
        get() =
            when (command) {
                Command.CAR_LOCK, Command.DOORS_LOCK -> R.string.agreement_open_location_required_lock_message
                Command.CAR_UNLOCK, Command.DOORS_UNLOCK -> R.string.agreement_open_location_required_unlock_message
                Command.CAR_STATE -> R.string.agreement_open_fuel_bluetooth_location_required_description
            }

    /**
     * invalidateOptionsMenu makes the activity rebuild its options menu, so the menu picks up the
     * new flag value.
     */
    private fun setOtaFallbackMenuEnabled(isEnabled: Boolean) {
        isOtaFallbackMenuEnabled = isEnabled
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Reads the arguments written by create. requireNotNull throws if the arguments, the plate
     * number or the token are missing, and the cast throws if the command is absent.
     * isBluetoothReady starts as false on first creation and is restored after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireNotNull(arguments)
        carPhotoUrl = arguments.getString(ARGUMENT_CAR_PHOTO_URL)
        carPlateNumber = requireNotNull(arguments.getString(ARGUMENT_CAR_PLATE_NUMBER))
        carId = arguments.getLong(ARGUMENT_CAR_ID)
        carToken = requireNotNull(arguments.getParcelable(ARGUMENT_CAR_TOKEN))
        @Suppress("DEPRECATION")
        command = arguments.getSerializable(ARGUMENT_COMMAND) as Command
        isBluetoothReady = savedInstanceState?.getBoolean(STATE_BLUETOOTH_READY) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The result is saved under the ARGUMENT_CAR_LOCK key, and onViewCreated reads it back
        // from that same key.
        outState.putParcelable(ARGUMENT_CAR_LOCK, carResult)
        outState.putBoolean(STATE_BLUETOOTH_READY, isBluetoothReady)
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(requireContext(), CarConnectionService::class.java)
        // Binding here and unbinding in onStop ties the state callback to the fragment's visible
        // lifetime. BIND_AUTO_CREATE creates the service if it is not already running.
        isServiceBound = requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        super.onResume()

        // On first launch with everything enabled, onViewCreated's executeCommand only runs the
        // checks, because the flag is still false. Here the flag becomes true, the checks pass and
        // onPermissionGranted runs the command. After that, later resumes do nothing, so the
        // command is not sent twice.
        if (!isBluetoothReady) {
            invalidateBluetoothReadyState()
            checkPermissionsAndExecuteCommand()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            carResult = savedInstanceState.getParcelable(ARGUMENT_CAR_LOCK)
        }

        // This retry button stays until a prompt or an error installs its own action.
        requireCallback().setButton(R.string.shared_retry) {
            retry()
        }

        commandProgressBar.setImageResource(lockerDrawableResId)
        bindCarPhoto(carPhotoUrl)

        // Runs only on first creation. After recreation the command is not started here, although
        // onResume can still start it when the restored flag is false.
        if (savedInstanceState == null) {
            executeCommand()
        }
    }

    override fun onStop() {
        // Unbinding happens before super.onStop, while requireContext still returns the host.
        unbindService()
        super.onStop()
    }

    /**
     * Public so the host can trigger it. restart resets the progress view, then executeCommand
     * either sends the command or shows the first failing prompt.
     */
    fun retry() {
        Timber.d("retry")
        commandProgressBar.restart()
        executeCommand()
    }

    /**
     * Unbinds only if a bind was made. The flag is cleared first, so a repeated call does
     * nothing.
     */
    private fun unbindService() {
        // The callback is removed before unbinding, so no further state reaches the UI after the
        // fragment stops.
        binder?.removeCallback(bluetoothServiceCallback)
        binder = null
        if (isServiceBound) {
            isServiceBound = false
            requireContext().unbindService(serviceConnection)
        }
    }

    /**
     * Every call recomputes the flag from current system state, so it can change in either
     * direction. All three checks must pass for the flag to be true.
     */
    private fun invalidateBluetoothReadyState() {
        val wasBluetoothReady = isBluetoothReady
        isBluetoothReady = BluetoothPermissionController.isPermissionGranted(requireContext()) &&
            BluetoothPermissionController.isBluetoothReady(requireContext()) &&
            BluetoothPermissionController.isLocationReadyForScan(requireContext())
        Timber.v("invalidateBluetoothReadyState $wasBluetoothReady → $isBluetoothReady")
    }

    @SuppressLint("MissingPermission")
    private fun executeCommand() {
        Timber.v("executeCommand")
        if (isBluetoothReady) {
            executeBluetoothCommand()
        } else {
            checkPermissionAndNotifyUI()
        }
    }

    /**
     * The order of the branches decides which single prompt is shown. A blocked permission is also
     * not granted, so blocked is tested first; location comes before Bluetooth. Example:
     * permission granted with location and Bluetooth both off shows only the location prompt, and
     * the Bluetooth prompt appears on the next pass. The local isBluetoothReady shadows the field
     * and does not change it.
     */
    private fun checkPermissionAndNotifyUI(): Boolean {
        Timber.v("checkPermissionAndExecuteCommand")

        val isPermissionGranted = BluetoothPermissionController.isPermissionGranted(requireContext())
        val isPermissionBlocked = BluetoothPermissionController.isPermissionBlocked(requireActivity())
        val isLocationReadyForScan = BluetoothPermissionController.isLocationReadyForScan(requireContext())
        val isBluetoothReady = BluetoothPermissionController.isBluetoothReady(requireContext())

        Timber.v("\tisPermissionGranted          = $isPermissionGranted")
        Timber.v("\tisPermissionBlocked          = $isPermissionBlocked")
        Timber.v("\tisLocationReadyForScan       = $isLocationReadyForScan")
        Timber.v("\tisBluetoothReady             = $isBluetoothReady")

        return when {
            isPermissionBlocked -> {
                // Permission DENIED & CAN'T BE REQUESTED
                onPermissionBlocked()
                false
            }
            !isPermissionGranted -> {
                // Permission to BLUETOOTH_PERMISSIONS is NOT granted yet
                onPermissionDenied()
                false
            }
            !isLocationReadyForScan -> {
                // Permission to BLUETOOTH_PERMISSIONS granted, but LOCATION is disabled
                onLocationDisabled()
                false
            }
            !isBluetoothReady -> {
                // Permission to BLUETOOTH_PERMISSIONS granted, but BLUETOOTH is disabled
                onBluetoothNotReady()
                false
            }
            else -> {
                // Permission to BLUETOOTH_PERMISSIONS is granted and LOCATION is enabled and BLUETOOTH is enabled
                true
            }
        }
    }

    /**
     * Shared entry point for onResume, the launchers and requestLocationActivation; it only goes
     * on when all four checks pass.
     */
    private fun checkPermissionsAndExecuteCommand() {
        Timber.v("checkPermissionAndExecuteCommand")
        if (checkPermissionAndNotifyUI()) {
            onPermissionGranted()
        }
    }

    /**
     * With isError false the progress view shows its unknown state instead of an error, because
     * turning Bluetooth on is an expected step. The action asks for activation through the
     * launcher, whose result re-runs the checks.
     */
    private fun onBluetoothNotReady() {
        Timber.v("onBluetoothNotReady")
        onPermissionError(
            titleResId = R.string.agreement_open_bluetooth_permission_activate_android_title,
            messageResId = permissionRequiredMessageResId,
            actionResId = R.string.agreement_open_bluetooth_permission_activate_android_action,
            drawableResId = R.drawable.ic_cobalt_bluetooth,
            isError = false
        ) { BluetoothPermissionController.requestBluetoothActivation(bluetoothActivationActivityLauncher) }
    }

    /**
     * Restores the command icon that a prompt had replaced. executeCommand reads the cached flag,
     * so the service starts only when invalidateBluetoothReadyState has already set it true, as
     * happens in onResume and requestLocationActivation.
     */
    private fun onPermissionGranted() {
        Timber.v("onPermissionGranted")
        commandProgressBar.restart()
        commandProgressBar.setImageResource(lockerDrawableResId)
        executeCommand()
    }

    /**
     * The action requests the permission through permissionActivityLauncher, and onResume
     * re-checks once the dialog closes.
     */
    private fun onPermissionDenied() {
        Timber.v("onPermissionDenied")
        onPermissionError(
            titleResId = R.string.agreement_open_bluetooth_permission_android_title,
            messageResId = permissionRequiredMessageResId,
            actionResId = R.string.agreement_open_bluetooth_permission_required_action,
            isError = false,
            drawableResId = getBluetoothPermissionIconResId()
        ) { BluetoothPermissionController.requestPermission(requireActivity(), permissionActivityLauncher) }
    }

    /**
     * Uses the same request action as the denied case but shows an error state with the blocked
     * message; how a blocked request is handled is left to BluetoothPermissionController.
     */
    private fun onPermissionBlocked() {
        Timber.v("onPermissionBlocked")
        onPermissionError(
            titleResId = R.string.agreement_open_bluetooth_permission_android_title,
            messageResId = permissionBlockedMessageResId,
            actionResId = R.string.agreement_open_bluetooth_permission_blocked_action,
            isError = true,
            drawableResId = getBluetoothPermissionIconResId()
        ) { BluetoothPermissionController.requestPermission(requireActivity(), permissionActivityLauncher) }
    }

    private fun onLocationDisabled() {
        Timber.v("onLocationDisabled")
        // The action is requestLocationActivation, which first re-checks whether location has
        // become ready in the meantime.
        onPermissionError(
            titleResId = R.string.agreement_open_location_required_title,
            messageResId = locationRequiredMessageResId,
            actionResId = R.string.agreement_open_location_required_action,
            isError = true,
            drawableResId = R.drawable.ic_cobalt_pin,
            action = ::requestLocationActivation
        )
    }

    /**
     * Shared renderer for every prompt. It sets the icon and progress state, fills both texts,
     * shows the bottom bar with a button that runs action in place of retry, and enables back
     * navigation and the fallback menu.
     */
    private fun onPermissionError(
        @StringRes titleResId: Int,
        @StringRes messageResId: Int,
        @StringRes actionResId: Int,
        @DrawableRes drawableResId: Int,
        isError: Boolean,
        action: () -> Unit
    ) {
        commandProgressBar.setImageResource(drawableResId)
        if (isError) {
            commandProgressBar.onError(false)
        } else {
            commandProgressBar.onUnknown(false)
        }
        statusTitleView.setText(titleResId)
        statusDescriptionView.setText(messageResId)
        statusDescriptionView.isVisible = true
        requireCallback().run {
            setBottomBarVisible(true)
            setButton(actionResId) { action() }
        }
        @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
        isBackButtonEnabled = true
        setOtaFallbackMenuEnabled(true)
    }

    /**
     * If location became ready while the prompt was showing, the flag is refreshed and the checks
     * run straight away. Otherwise the Play services settings check runs: a ResolvableApiException
     * opens the in-app resolution dialog, and every other outcome, including a check that succeeds
     * with no exception, opens the system location settings.
     */
    @Suppress("DEPRECATION")
    private fun requestLocationActivation() {
        Timber.v("requestLocationActivation")

        if (BluetoothPermissionController.isLocationReadyForScan(requireContext())) {
            invalidateBluetoothReadyState()
            checkPermissionsAndExecuteCommand()
            return
        }

        // A low-power request is enough for this settings check.
        val locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER)

        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()

        LocationServices
            .getSettingsClient(requireActivity())
            .checkLocationSettings(request)
            .addOnCompleteListener { task ->
                val apiException = task.exception as? ResolvableApiException
                if (apiException != null) {
                    try {
                        val intentSender = apiException.resolution.intentSender
                        val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()
                        locationActivationIntentSenderLauncher.launch(intentSenderRequest)
                    } catch (e: Exception) {
                        requestLocationActivationFallback()
                    }
                } else {
                    requestLocationActivationFallback()
                }
            }
    }

    private fun requestLocationActivationFallback() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        locationActivationFallbackActivityLauncher.launch(intent)
    }

    /**
     * Shows the processing state before the service starts. The service receives the token and the
     * command, and its result comes back through bluetoothServiceCallback only while the fragment
     * is bound.
     */
    private fun executeBluetoothCommand() {
        Timber.i("executeBluetoothCommand")
        onCommandProcessing()
        serviceIntent = CarConnectionService.create(requireContext(), carToken, command).also {
            ContextCompat.startForegroundService(requireContext(), it)
        }
    }

    /**
     * A null URL shows the placeholder directly. Otherwise the photo loads circle-cropped, and the
     * same placeholder is shown while loading and on error.
     */
    private fun bindCarPhoto(url: String?) {
        Timber.d("bindCarPhoto $url")
        if (url == null) {
            carPhotoView.setImageResource(R.drawable.placeholder_car)
        } else {
            Picasso.get()
                .load(url)
                .noFade()
                .transform(CircleTransform())
                .placeholder(R.drawable.placeholder_car)
                .error(R.drawable.placeholder_car)
                .into(carPhotoView)
        }
    }

    /**
     * Compares the status string exactly; any other value leaves the screen as it was.
     */
    private fun bindCarLock(carResult: CarResult) {
        Timber.d("bindCarLock $carResult")
        when (carResult.status) {
            "success" -> onLockSuccess()
            "failed" -> onLockError()
        }
    }

    /**
     * The steps run in order: store the result, render it, hand it to the uploader, then stop the
     * service. The uploader receives the result even when its status is "failed".
     */
    private fun onBluetoothCommandSuccess(result: CarResult) {
        Timber.d("onBluetoothCommandSuccess $result")
        carResult = result
        bindCarLock(carResult = result)
        onSuccess(carResult = result)
        serviceIntent?.let { requireContext().stopService(it) }
    }

    private fun onBluetoothCommandError(error: Throwable) {
        Timber.w("onBluetoothCommandError ${error.message}")
        onLockError(error, ConnectionMethod.BLUETOOTH)
    }

    /**
     * When called from bindCarLock for a "failed" status, error is null, so nothing is logged or
     * uploaded and the generic texts for the command are shown. Only onBluetoothCommandError
     * passes both arguments, which is the only case that reaches onError. A device-not-found error
     * puts the plate number into its message.
     */
    private fun onLockError(
        error: Throwable? = null,
        connectionMethod: ConnectionMethod? = null
    ) {
        if (error != null) {
            Timber.e(error, "onLockError")
            if (connectionMethod != null) {
                onError(error = error)
            }
        }

        val title: String
        val message: String
        if (error is BluetoothDeviceNotFoundException) {
            title = getString(R.string.agreement_open_bluetooth_error_device_not_found_title)
            message = getString(
                R.string.agreement_open_bluetooth_error_device_not_found_message,
                carPlateNumber
            )
        } else {
            title = getString(errorTitleResId)
            message = getString(errorDescriptionResId)
        }

        statusTitleView.text = title
        statusDescriptionView.text = message
        statusDescriptionView.isVisible = true
        requireCallback().run {
            setBottomBarVisible(true)
            setButton(R.string.shared_retry) { retry() }
        }
        commandProgressBar.onError()
        @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
        isBackButtonEnabled = true
        setOtaFallbackMenuEnabled(true)
    }

    /**
     * isInvisible hides the description but keeps its layout space, so the title does not shift.
     * Hiding the bottom bar removes retry while the command is running.
     */
    private fun onCommandProcessing() {
        Timber.d("onLockProcessing")
        statusTitleView.setText(processingTitleResId)
        statusDescriptionView.isInvisible = true
        requireCallback().setBottomBarVisible(false)
        commandProgressBar.start()
        isBackButtonEnabled = false
        setOtaFallbackMenuEnabled(false)
    }

    /**
     * The success title stays on screen until scheduleFinish closes the activity.
     */
    private fun onLockSuccess() {
        Timber.d("onLockSuccess")
        statusTitleView.setText(successTitleResId)
        statusDescriptionView.isInvisible = true
        requireCallback().setBottomBarVisible(false)
        commandProgressBar.onSuccess()
        isBackButtonEnabled = true
        setOtaFallbackMenuEnabled(false)
        scheduleFinish()
    }

    /**
     * Closes the host after 2000 ms on the main thread; the safe call skips the finish if the
     * fragment has been detached by then.
     */
    private fun scheduleFinish() {
        Handler(Looper.getMainLooper()).postDelayed(
            { activity?.finish() },
            TimeUnit.SECONDS.toMillis(2)
        )
    }

    private fun onSuccess(carResult: CarResult) {
        // Passes the result, car id, token id and command to the worker's create with a null
        // error.
        LockUnlockCommandResultUploaderWorker.create(
            requireContext(),
            carResult,
            carId = carId,
            tokenId = carToken.tokenId,
            error = null,
            command = command
        )
    }

    private fun onError(error: Throwable) {
        // Same call as onSuccess, but with the error's message and whatever carResult holds at
        // that moment.
        LockUnlockCommandResultUploaderWorker.create(
            requireContext(),
            carResult,
            carId = carId,
            tokenId = carToken.tokenId,
            error = error.message,
            command = command,
        )
    }

    private fun requireCallback(): Callback {
        // The cast throws ClassCastException if the host does not implement Callback.
        return requireActivity() as Callback
    }

    /**
     * The keys are prefixed with the class name so they do not clash with other entries in a
     * shared Bundle.
     */
    companion object {
        private const val ARGUMENT_CAR_ID = "CarLockFragment.CAR_ID"
        private const val ARGUMENT_CAR_PHOTO_URL = "CarLockFragment.CAR_PHOTO_URL"
        private const val ARGUMENT_CAR_LOCK = "CarLockFragment.CAR_LOCK"
        private const val ARGUMENT_CAR_PLATE_NUMBER = "CarLockFragment.CAR_PLATE_NUMBER"
        private const val ARGUMENT_CAR_TOKEN = "CarLockFragment.CAR_TOKEN"
        private const val ARGUMENT_COMMAND = "CarLockFragment.COMMAND"
        private const val STATE_BLUETOOTH_READY = "CarLockFragment.BLUETOOTH_READY"

        /**
         * The fragment must be built here, because onCreate requires every one of these arguments
         * except the photo URL, which may be null.
         */
        fun create(
            carPhotoUrl: String?,
            carPlateNumber: String,
            carId: Long,
            carToken: CarToken,
            command: Command,
        ): CarLockFragment {
            return CarLockFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_CAR_ID to carId,
                    ARGUMENT_CAR_PHOTO_URL to carPhotoUrl,
                    ARGUMENT_CAR_PLATE_NUMBER to carPlateNumber,
                    ARGUMENT_CAR_TOKEN to carToken,
                    ARGUMENT_COMMAND to command
                )
            }
        }
    }

    @DrawableRes
    private fun getBluetoothPermissionIconResId(): Int {
        // On Android 12 (S) and later, Bluetooth access is covered by the nearby devices
        // permission; earlier versions tie Bluetooth scanning to location permission, which is why
        // the pin icon is used there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.drawable.ic_cobalt_nearby_device
        } else {
            R.drawable.ic_cobalt_pin
        }
    }
}
