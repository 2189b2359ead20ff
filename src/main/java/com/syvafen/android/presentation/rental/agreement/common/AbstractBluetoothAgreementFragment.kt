/*
 * Runs one car command step of a rental agreement screen. It shows the car and any saved result,
 * then checks Bluetooth permission, adapter state and location settings. When all pass it obtains
 * a car token and starts a foreground connection service with that token and a command chosen by
 * the subclass. While started, the fragment stays bound to that service, and a registered callback
 * turns its Processing, Success and Error states into progress-bar frames, status texts and
 * primary-button actions. Each outcome handler rewrites the shared button action and
 * back-navigation flag, and a success saves the assembled agreement and moves on automatically
 * after two seconds.
 */
package com.syvafen.android.presentation.rental.agreement.common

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
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.Car
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.domain.rental.bluetooth.BluetoothDeviceNotFoundException
import com.syvafen.android.domain.rental.bluetooth.BluetoothPermissionController
import com.syvafen.android.domain.rental.bluetooth.CarUnitConverter
import com.syvafen.android.domain.rental.bluetooth.connect.ConnectCarUnitConverter
import com.syvafen.android.domain.rental.bluetooth.invers.InversCarUnitConverter
import com.syvafen.android.domain.rental.bluetooth.vulog.VulogCarUnitConverter
import com.syvafen.android.system.service.rental.CarConnectionService
import com.syvafen.android.system.service.rental.CarConnectionService.BluetoothServiceBinder
import com.syvafen.android.system.service.rental.CarConnectionService.BluetoothServiceCallback
import com.syvafen.android.system.service.rental.CarConnectionService.Command
import com.syvafen.android.system.service.rental.CarConnectionService.State
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.isBluetoothRequired
import com.syvafen.android.utils.MeasurementSystem
import com.raltatia.cobalt.presentation.view.CircleProgressBar
import com.raltatia.cobalt.presentation.view.CircleTransform
import com.raltatia.timber.Timber
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.squareup.picasso.Picasso
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.delay
import retrofit2.HttpException

/**
 * Subclasses supply the command, the token calls, the completion check, agreement assembly and all
 * status texts and icons. This class owns the permission prompts, the service wiring and error
 * classification.
 */
abstract class AbstractBluetoothAgreementFragment : AbstractAgreementFragment(R.layout.fragment_agreement_locker) {

    companion object {

        /**
         * Bundle key under which carResult survives recreation; onViewCreated reads it back.
         */
        private const val KEY_CAR_RESULT = "AbstractLockOpenAgreementFragment.CAR_RESULT"
    }

    private lateinit var carPhotoView: ImageView

    protected lateinit var titleView: TextView
    protected lateinit var statusTitleView: TextView
    protected lateinit var statusDescriptionView: TextView
    protected lateinit var commandProgressBar: CircleProgressBar

    /**
     * Returned by isBackButtonEnabled. It becomes false while a command runs or after success, and
     * true whenever an error or permission prompt is shown.
     */
    protected var isBackNavigationEnabled: Boolean = false

    /**
     * Derived from the agreement in bindAgreement. When false, every Bluetooth check is skipped
     * and executeFallbackCommand runs instead.
     */
    private var isBluetoothRequired: Boolean = false
    /**
     * Cached result of invalidateBluetoothReadyState, refreshed only on resume and when location
     * turns out to be ready already. executeCommand reads this cached value, not a fresh check.
     */
    private var isBluetoothReady: Boolean = false

    /**
     * Last result delivered by the service or restored from saved state, so a recreated fragment
     * shows the outcome instead of running the command again.
     */
    private var carResult: CarResult? = null

    /**
     * Incremented on every onCommandError call and passed to the bind*Error methods; nothing in
     * this class resets it.
     */
    protected var attempts: Int = 0
    /**
     * Remembers the previous Bluetooth failure so that two consecutive failures of the same
     * exception class can be told apart from a first one.
     */
    private var lastBluetoothError: Throwable? = null

    /**
     * Current primary-button action. Error and prompt handlers replace it, onCommandSuccess with a
     * result resets it to moving on, and onScheduledFinish invokes it.
     */
    protected var onPrimaryButtonClickListener: () -> Unit = { requireCallback().moveToNext() }

    /**
     * Main-looper handler holding the delayed automatic finish; processing, errors and a finishing
     * activity remove it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val onSuccessAction = Runnable { onScheduledFinish() }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or unbindService.
     */
    private var binder: BluetoothServiceBinder? = null
    /**
     * Set as soon as bindService is called, so onStop unbinds even if the connection was never
     * delivered.
     */
    private var isServiceBound: Boolean = false
    /**
     * Intent of the service started by executeBluetoothCommand, kept so a successful command can
     * stop that service.
     */
    private var serviceIntent: Intent? = null
    /**
     * Service states arrive here only after onServiceConnected has registered this callback;
     * Disconnected changes nothing on screen.
     */
    private val bluetoothServiceCallback = object : BluetoothServiceCallback {
        override fun onStateChanged(state: State) {
            Timber.v("onStateChanged $state")
            when (state) {
                is State.Processing -> onCommandProcessing()
                is State.Success -> onBluetoothCommandSuccess(state.carToken, state.carResult)
                is State.Error -> onBluetoothCommandError(state.carToken, state.error)
                is State.Disconnected -> { /* Nothing to do */ }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()

        val intent = Intent(requireContext(), CarConnectionService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running, so binding works before any
        // command has started it.
        requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        isServiceBound = true
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume isBluetoothReady=$isBluetoothReady")
        // Rechecks readiness whenever the fragment comes back to the foreground, for example from
        // system settings. Because the permission launcher only logs its result, continuing after
        // a permission grant relies on this check.
        if (isBluetoothRequired && !isBluetoothReady) {
            invalidateBluetoothReadyState()
            checkPermissionsAndExecuteCommand()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("onViewCreated $carResult")

        titleView = view.findViewById(R.id.check_lock_title)
        statusDescriptionView = view.findViewById(R.id.check_lock_status_description)
        statusTitleView = view.findViewById(R.id.check_lock_status_title)
        commandProgressBar = view.findViewById(R.id.check_lock_progress)
        carPhotoView = view.findViewById(R.id.car_photo)

        // A restored result makes bindAgreement show the outcome instead of starting the command.
        if (savedInstanceState != null) {
            carResult = savedInstanceState.getParcelable(KEY_CAR_RESULT)
        }

        commandProgressBar.setImageResource(iconDrawableResId)

        // Runs after the view lookups and the restore, so anything the superclass triggers here
        // can already use the lateinit views and carResult.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onPause() {
        // The pending automatic finish is cancelled only when the activity is going away; a plain
        // pause leaves it posted on the main looper.
        if (activity == null || requireActivity().isFinishing) {
            handler.removeCallbacks(onSuccessAction)
        }
        super.onPause()
    }

    override fun onStop() {
        // Unbinding here pairs with the bind in onStart, so every start/stop cycle binds exactly
        // once.
        unbindService()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // carResult may be null, in which case the restore reads back null and bindAgreement falls
        // through to its other branches.
        outState.putParcelable(KEY_CAR_RESULT, carResult)
    }

    override fun isBackButtonEnabled(): Boolean = isBackNavigationEnabled

    /**
     * Used by the shared agreement flow with the current result and no token. onCommandSuccess
     * instead calls the three-argument overload with the token that produced the result.
     */
    override fun assemble(agreement: Agreement): Agreement {
        return assemble(
            agreement = agreement,
            carResult = carResult,
            token = null
        )
    }

    protected abstract fun assemble(agreement: Agreement, carResult: CarResult?, token: CarToken? = null): Agreement

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        onPrimaryButtonClickListener.invoke()
    }

    override fun bindAgreement(agreement: Agreement) {
        Timber.d("bindAgreement $agreement")
        val rental = agreement.rental
        // Must be computed before the branches below, because executeCommand and later resume
        // checks read it.
        isBluetoothRequired = agreement.isBluetoothRequired(requireContext())

        requireCallback().resetTopAppBarActions()

        bindCar(rental.car)

        // Order decides what runs: a known result wins, then a command the agreement already marks
        // as done, then the direct fallback run when Bluetooth is not required. With Bluetooth
        // required, nothing starts here; the command waits for onResume's check or for retry.
        if (carResult != null) {
            bindCarResult(carResult!!)
        } else if (isCommandDone(agreement)) {
            onCommandSuccess()
        } else if (!isBluetoothRequired) {
            executeCommand()
        }
    }

    protected abstract fun isCommandDone(agreement: Agreement): Boolean
    protected abstract fun openBluetoothCommand(): Command
    protected abstract suspend fun postCarToken(): CarToken
    protected abstract suspend fun getCarToken(tokenId: Long): CarToken

    protected abstract val iconDrawableResId: Int
    protected abstract val iconErrorDrawableResId: Int

    protected abstract val processingTitleResId: Int

    protected abstract val successTitleResId: Int

    protected abstract val errorTitleResId: Int
    protected abstract val errorDescriptionResId: Int

    @get:StringRes
    protected abstract val permissionRequiredMessageResId: Int
    protected abstract val permissionBlockedMessageResId: Int

    protected abstract val locationRequiredMessageResId: Int

    protected abstract val networkErrorTitleResId: Int
    protected abstract val networkErrorDescriptionResId: Int

    /**
     * Hook for errors that carry both a throwable and a connection method; it runs before the
     * repeat check and before any error screen is bound.
     */
    protected abstract fun onError(e: Throwable, connectionMethod: ConnectionMethod, token: CarToken?)
    /**
     * Called instead of binding an error screen when a Bluetooth error has the same class as the
     * previous one. The default does nothing, so the screen keeps whatever it showed before.
     */
    protected open fun onBluetoothFailedAgain(e: Throwable, token: CarToken?) {
    }

    /**
     * Runs when Bluetooth is not required; the default does nothing.
     */
    protected open fun executeFallbackCommand() {
    }

    /**
     * Called from saveAgreement's completion once the agreement built from this result has been
     * saved.
     */
    protected abstract fun onSuccess(result: CarResult, method: ConnectionMethod, token: CarToken?)

    /**
     * Converts a provider-reported mileage to kilometres with that provider's converter, then to
     * the length unit used by the given locale.
     */
    protected fun convertMileage(
        carProvider: CarProvider?,
        mileage: Int?,
        localeTag: String
    ): Int? {
        // A null mileage or an unknown provider returns the input unchanged, without any unit
        // conversion.
        if (mileage == null) {
            return mileage
        }

        if (carProvider == null) {
            return mileage
        }

        // The when has no else branch, so a new CarProvider value will not compile until a
        // converter is chosen here.
        val carUnitConverter: CarUnitConverter = when (carProvider) {
            CarProvider.INVERS -> InversCarUnitConverter()
            CarProvider.VULOG -> VulogCarUnitConverter()
            CarProvider.GETAROUND -> ConnectCarUnitConverter()
        }

        val kmMileage = carUnitConverter.convertDistanceToKm(mileage)

        return MeasurementSystem
            .forLocale(localeTag)
            .lengthUnit
            .kmToLocaleUnit(kmMileage)
    }

    private fun unbindService() {
        // A local copy allows a smart cast of the mutable property.
        val binder = binder
        if (binder != null) {
            // The properties are cleared before unbinding, so a second call to unbindService does
            // nothing.
            this.binder = null
            binder.removeCallback(bluetoothServiceCallback)
        }
        // The flag prevents a second unbindService on the same connection, which Android rejects
        // with IllegalArgumentException.
        if (isServiceBound) {
            isServiceBound = false
            requireContext().unbindService(serviceConnection)
        }
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("onServiceConnected $name")
            // The cast assumes the local binder type that CarConnectionService returns; the
            // callback is added before the binder is stored.
            val binder = service as BluetoothServiceBinder
            binder.addCallback(bluetoothServiceCallback)
            this@AbstractBluetoothAgreementFragment.binder = binder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("onServiceDisconnected $name")
            // Only the binder reference is dropped. isServiceBound stays true, so onStop still
            // unbinds the connection.
            this@AbstractBluetoothAgreementFragment.binder = null
        }
    }

    /**
     * Ready only when permission is granted, the adapter is ready and location allows scanning;
     * any single failure makes it false.
     */
    private fun invalidateBluetoothReadyState() {
        val previousReadyState = isBluetoothReady

        isBluetoothReady = BluetoothPermissionController.isPermissionGranted(requireContext()) &&
            BluetoothPermissionController.isBluetoothReady(requireContext()) &&
            BluetoothPermissionController.isLocationReadyForScan(requireContext())

        Timber.v("invalidateBluetoothReadyState $previousReadyState → $isBluetoothReady")
    }

    @SuppressLint("MissingPermission")
    private fun executeCommand() {
        Timber.v("executeCommand isBluetoothRequired=$isBluetoothRequired")
        // The Bluetooth path uses the cached ready flag and shows the first failing prompt when it
        // is false. Without Bluetooth, the subclass fallback runs.
        if (isBluetoothRequired) {
            if (isBluetoothReady) {
                executeBluetoothCommand()
            } else {
                checkPermissions()
            }
        } else {
            executeFallbackCommand()
        }
    }

    /**
     * Returns true only when every check passes. Otherwise it shows one prompt for the first
     * failing check and returns false, and it also returns false when Bluetooth is not required.
     * The local isBluetoothReady shadows the field and does not update it.
     */
    private fun checkPermissions(): Boolean {
        Timber.v("checkPermissionAndExecuteCommand")
        if (!isBluetoothRequired) {
            return false
        }

        val isPermissionGranted = BluetoothPermissionController.isPermissionGranted(
            requireContext()
        )
        val isPermissionBlocked = BluetoothPermissionController.isPermissionBlocked(
            requireActivity()
        )
        val isLocationReadyForScan = BluetoothPermissionController.isLocationReadyForScan(
            requireContext()
        )
        val isBluetoothReady = BluetoothPermissionController.isBluetoothReady(
            requireContext()
        )

        Timber.v("\tisPermissionGranted          = $isPermissionGranted")
        Timber.v("\tisPermissionBlocked          = $isPermissionBlocked")
        Timber.v("\tisLocationReadyForScan       = $isLocationReadyForScan")
        Timber.v("\tisBluetoothReady             = $isBluetoothReady")

        // Checked in this order, so a blocked permission shows the blocked message rather than the
        // denied prompt, and the Bluetooth prompt appears only once permission and location are
        // fine.
        when {
            isPermissionBlocked -> {
                onPermissionBlocked()
            }
            !isPermissionGranted -> {
                onPermissionDenied()
            }
            !isLocationReadyForScan -> {
                onLocationDisabled()
            }
            !isBluetoothReady -> {
                onBluetoothNotReady()
            }
            else -> {
                return true
            }
        }

        return false
    }

    /**
     * When Bluetooth is not required, the checks are skipped and onPermissionGranted resets the
     * progress UI before executeCommand runs the fallback.
     */
    private fun checkPermissionsAndExecuteCommand() {
        Timber.v("checkPermissionAndExecuteCommand")
        if (!isBluetoothRequired || checkPermissions()) {
            onPermissionGranted()
        }
    }

    private fun onBluetoothNotReady() {
        Timber.v("onBluetoothNotReady")
        // The primary button asks the system to switch Bluetooth on; the answer returns through
        // bluetoothActivationActivityLauncher.
        onError(
            title = R.string.agreement_open_bluetooth_permission_activate_android_title,
            message = permissionRequiredMessageResId,
            primaryButton = R.string.agreement_open_bluetooth_permission_activate_android_action,
            iconDrawableRes = R.drawable.ic_cobalt_bluetooth,
            isUnknownFrame = true
        ) {
            BluetoothPermissionController.requestBluetoothActivation(
                bluetoothActivationActivityLauncher
            )
        }
    }

    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the fragment is created.
     */
    private val locationActivationIntentSenderLauncher = registerForActivityResult(
        StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an accepted location dialog continues; cancelling leaves the location prompt on
            // screen.
            checkPermissionsAndExecuteCommand()
        }
    }

    private val bluetoothActivationActivityLauncher = registerForActivityResult(
        StartActivityForResult()
    ) {
        // The result code is ignored, and rechecking decides whether to continue or to show the
        // next prompt.
        checkPermissionsAndExecuteCommand()
    }

    private val locationActivationFallbackActivityLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The settings screen has to return RESULT_OK for the flow to continue here.
            checkPermissionsAndExecuteCommand()
        }
    }

    /**
     * Puts the progress UI back into its running look and hides the main title before running the
     * command.
     */
    private fun onPermissionGranted() {
        Timber.v("onPermissionGranted")
        commandProgressBar.restart()
        commandProgressBar.setImageResource(iconDrawableResId)

        commandProgressBar.visibility = View.VISIBLE
        statusDescriptionView.visibility = View.VISIBLE
        statusTitleView.visibility = View.VISIBLE

        titleView.visibility = View.INVISIBLE

        executeCommand()
    }

    /**
     * The outcome is only logged; onResume's readiness check is what continues the flow after the
     * dialog closes.
     */
    private val permissionActivityLauncher = registerForActivityResult(
        RequestMultiplePermissions()
    ) { result -> Timber.v("onRequestPermissionsResult $result") }

    private fun onPermissionDenied() {
        Timber.v("onPermissionDenied")
        onError(
            title = getBluetoothPermissionTitleResId(),
            message = permissionRequiredMessageResId,
            primaryButton = R.string.agreement_open_bluetooth_permission_required_action,
            iconDrawableRes = getBluetoothPermissionIconResId(),
            isUnknownFrame = true
        ) {
            // The denied and blocked prompts issue the same permission request; they differ only
            // in message, button text and frame style.
            BluetoothPermissionController.requestPermission(
                requireActivity(),
                permissionActivityLauncher
            )
        }
    }

    private fun onPermissionBlocked() {
        Timber.v("onPermissionBlocked")
        onError(
            title = getBluetoothPermissionTitleResId(),
            message = permissionBlockedMessageResId,
            primaryButton = R.string.agreement_open_bluetooth_permission_blocked_action,
            iconDrawableRes = getBluetoothPermissionIconResId(),
            isUnknownFrame = false
        ) {
            // Uses the error frame rather than the unknown frame, which marks the blocked state as
            // a failure.
            BluetoothPermissionController.requestPermission(
                requireActivity(),
                permissionActivityLauncher
            )
        }
    }

    private fun onLocationDisabled() {
        Timber.v("onLocationDisabled")
        onError(
            title = R.string.agreement_open_location_required_title,
            message = locationRequiredMessageResId,
            primaryButton = R.string.agreement_open_location_required_action,
            iconDrawableRes = R.drawable.ic_cobalt_pin,
            isUnknownFrame = false
        ) {
            // Goes through requestLocationActivation, which first checks whether location has
            // become ready in the meantime.
            requestLocationActivation()
        }
    }

    /**
     * From Android 12 (API 31, S) on, Bluetooth scanning uses the nearby-devices permission, so
     * its icon and title are shown instead of the location ones.
     */
    private fun getBluetoothPermissionIconResId(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.drawable.ic_cobalt_nearby_device
        } else {
            R.drawable.ic_cobalt_pin
        }
    }

    private fun getBluetoothPermissionTitleResId(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.string.agreement_open_bluetooth_permission_android_12_title
        } else {
            R.string.agreement_open_bluetooth_permission_android_title
        }
    }

    /**
     * Shows a prompt or error without animation and installs the action the primary button will
     * run. It also re-enables the buttons, navigation and back, leaving the user a way out of any
     * prompt.
     */
    private fun onError(
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes primaryButton: Int,
        @DrawableRes iconDrawableRes: Int,
        isUnknownFrame: Boolean,
        onPrimaryButtonClickListener: () -> Unit
    ) {
        commandProgressBar.setImageResource(iconDrawableRes)

        if (isUnknownFrame) {
            // The unknown frame is used for states the user can fix with one tap, the error frame
            // for blocked permission and disabled location.
            commandProgressBar.onUnknown(animate = false)
        } else {
            commandProgressBar.onError(animate = false)
        }

        statusTitleView.setText(title)

        statusDescriptionView.setText(message)
        statusDescriptionView.visibility = View.VISIBLE

        this.onPrimaryButtonClickListener = onPrimaryButtonClickListener

        val callback = requireCallback()
        callback.setPrimaryButton(primaryButton)
        callback.setButtonsEnabled(true)
        callback.setNavigationVisible(true)

        isBackNavigationEnabled = true
    }

    private fun requestLocationActivation() {
        Timber.d("requestLocationActivation")
        // If location became usable meanwhile, the ready flag is refreshed and the flow continues
        // without any dialog.
        if (BluetoothPermissionController.isLocationReadyForScan(requireContext())) {
            invalidateBluetoothReadyState()
            checkPermissionsAndExecuteCommand()
        } else {
            val locationRequest = LocationRequest.create().apply {
                // A low-power request is sent to the settings check, with setAlwaysShow(true)
                // asking for the in-app resolution dialog.
                priority = LocationRequest.PRIORITY_LOW_POWER
            }
            val locationSettingsRequest = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build()

            LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(locationSettingsRequest)
                .addOnCompleteListener { result ->
                    val exception = result.exception
                    // A resolvable failure opens the system resolution dialog. Any other outcome,
                    // including a completed check with no exception or a launch that throws, opens
                    // the system location settings screen.
                    if (exception is ResolvableApiException) {
                        try {
                            val intentSender = exception.resolution.intentSender
                            locationActivationIntentSenderLauncher.launch(
                                IntentSenderRequest.Builder(intentSender).build()
                            )
                        } catch (ignore: Exception) {
                            requestLocationActivationFallback()
                        }
                    } else {
                        requestLocationActivationFallback()
                    }
                }
        }
    }

    private fun requestLocationActivationFallback() {
        // Opens the system location settings screen, whose result is handled by
        // locationActivationFallbackActivityLauncher.
        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        locationActivationFallbackActivityLauncher.launch(intent)
    }

    /**
     * Shows processing, then gets a token in doAsync: a stored one first, otherwise a newly posted
     * one that is polled until ready. With the token, it starts CarConnectionService in the
     * foreground with the subclass command, and the outcome returns through
     * bluetoothServiceCallback. A token failure is reported as a Bluetooth error.
     */
    private fun executeBluetoothCommand() {
        logI("executeBluetoothCommand")
        onCommandProcessing(restart = true)
        execute(
            doAsync = {
                getLocalCarToken() ?: getRemoteCarToken()
            },
            onSuccess = { carToken ->
                Timber.d("onCarTokenSuccess $carToken")

                val command = openBluetoothCommand()

                val intent = CarConnectionService.create(
                    context = requireContext(),
                    carToken = carToken,
                    command = command
                )

                ContextCompat.startForegroundService(requireContext(), intent)

                serviceIntent = intent
            },
            onError = { e ->
                logW("onCarTokenError ${e.message}")
                onCommandError(e, ConnectionMethod.BLUETOOTH)
            }
        )
    }

    private fun getLocalCarToken(): CarToken? {
        Timber.v("getLocalCarToken")
        // A new repository is created on each call and looked up by this step's rentalId; a null
        // result triggers the remote request.
        val repository = RentalAgreementRepository(requireContext())
        return repository.getCarToken(requireContext(), rentalId)
    }

    // Polls the token until the server no longer reports it as processing
    private suspend fun getRemoteCarToken(): CarToken {
        // The local attempts variable shadows the field and only drives the polling delay.
        Timber.v("getRemoteCarToken")
        var attempts = 0
        var carToken = postCarToken()
        var carTokenId: Long
        // Polling continues while the status is null or "processing", and any other status ends
        // the loop. The loop has no attempt limit.
        while (carToken.status == null || "processing" == carToken.status) {
            // Example: a token ready at the seventh poll waits 1+1+1+1+1+5+5 = 15 seconds, since
            // attempts 0 to 4 give 1 s and later ones 5 s.
            val delayDuration = getDelayDuration(attempts)
            attempts += 1
            delay(delayDuration)
            carTokenId = carToken.tokenId
            carToken = getCarToken(carTokenId)
        }
        return carToken
    }

    private fun bindCar(car: Car) {
        Timber.d("bindCar $car")
        val mainPhoto = car.mainPhoto

        // Without a main photo the placeholder is set directly; otherwise Picasso shows the same
        // placeholder while loading and on error.
        if (mainPhoto == null) {
            carPhotoView.setImageResource(R.drawable.placeholder_car)
        } else {
            Picasso
                .get()
                .load(mainPhoto.thumbUrl)
                .noFade()
                .transform(CircleTransform())
                .placeholder(R.drawable.placeholder_car)
                .error(R.drawable.placeholder_car)
                .into(carPhotoView)
        }
    }

    /**
     * Only "success" and "failed" change the screen; any other status leaves it unchanged.
     */
    protected fun bindCarResult(carResult: CarResult) {
        Timber.d("bindCarResult $carResult")

        when (carResult.status) {
            "success" -> {
                onCommandSuccess()
            }

            "failed" -> {
                // With no throwable, onCommandError increments attempts and binds the
                // unknown-error screen.
                onCommandError()
            }
        }
    }

    private fun onBluetoothCommandSuccess(carToken: CarToken?, carResult: CarResult) {
        Timber.d("onBluetoothCommandSuccess $carResult")

        // Stored first so that a save from onSaveInstanceState during the steps below keeps this
        // result.
        this.carResult = carResult

        when (carResult.status) {
            "success" -> {

                // Saves the agreement and stops the service, then bindCarResult shows the success
                // frame and schedules the automatic finish.
                onCommandSuccess(carResult, ConnectionMethod.BLUETOOTH, carToken)

                bindCarResult(carResult)
            }

            "failed" -> {
                // Passing no throwable skips the onError hook and the repeat check, so a failed
                // status always shows the unknown-error screen.
                onCommandError(method = ConnectionMethod.BLUETOOTH)
            }
        }
    }

    private fun onBluetoothCommandError(carToken: CarToken?, e: Throwable) {
        logW("onBluetoothCommandError ${e.message}")
        onCommandError(e, ConnectionMethod.BLUETOOTH, carToken)
    }

    /**
     * Resets the primary action to moving on, stores and saves the result, and calls onSuccess
     * only after the save completes.
     */
    protected open fun onCommandSuccess(
        commandCarResult: CarResult,
        method: ConnectionMethod,
        carToken: CarToken? = null
    ) {
        Timber.d("onCommandSuccess $commandCarResult")

        onPrimaryButtonClickListener = { requireCallback().moveToNext() }

        carResult = commandCarResult

        saveAgreement(assemble(agreement, commandCarResult, carToken)) {
            onSuccess(commandCarResult, method, carToken)
        }

        // Null when this fragment instance never started the service, for example after
        // recreation.
        serviceIntent?.let {
            requireContext().stopService(it)
        }
    }

    /**
     * Counts the attempt, reports the error, and binds a screen by error type. The exception is a
     * repeated Bluetooth error, which only reaches onBluetoothFailedAgain.
     */
    protected open fun onCommandError(
        throwable: Throwable? = null,
        method: ConnectionMethod? = null,
        carToken: CarToken? = null
    ) {
        attempts += 1

        if (throwable != null) {
            Timber.e(throwable, "onCommandError ${throwable.message}")

            if (method != null) {
                onError(throwable, method, carToken)
            }

            if (method == ConnectionMethod.BLUETOOTH) {
                // Compares the exact class, not the message. Two BluetoothDeviceNotFoundException
                // in a row call onBluetoothFailedAgain and return early, leaving the pending
                // finish in place, and clear the memory so a third one shows the normal screen
                // again.
                if (throwable.javaClass == lastBluetoothError?.javaClass) {
                    lastBluetoothError = null
                    onBluetoothFailedAgain(throwable, carToken)
                    return
                }

                lastBluetoothError = throwable
            }
        }

        when (throwable) {
            is BluetoothDeviceNotFoundException -> {
                bindBluetoothError(attempts)
            }
            is SocketTimeoutException, is UnknownHostException -> {
                bindNetworkError(attempts)
            }
            else -> {
                val exception = throwable as? HttpException

                // A 504 response counts as a network error. A null throwable or any other code
                // shows the unknown-error screen.
                if (exception != null && exception.code() == 504) {
                    bindNetworkError(attempts)
                } else {
                    bindUnknownError(attempts)
                }
            }
        }

        // Cancels any pending automatic finish, so an earlier success cannot move on over the
        // error screen.
        handler.removeCallbacks(onSuccessAction)
    }

    /**
     * The attempt count is passed for overrides; this version shows the same screen for any count,
     * with the car's plate number in the message.
     */
    protected open fun bindBluetoothError(attempt: Int) {
        val car = agreement.rental.car

        statusTitleView.setText(R.string.agreement_open_bluetooth_error_device_not_found_title)
        statusDescriptionView.text = getString(
            R.string.agreement_open_bluetooth_error_device_not_found_message,
            car.plateNumber
        )
        statusDescriptionView.visibility = View.VISIBLE

        commandProgressBar.setImageResource(iconErrorDrawableResId)
        commandProgressBar.onError()

        val callback = requireCallback()
        callback.setPrimaryButton(R.string.shared_retry)
        callback.hideSecondaryButton()
        callback.setButtonsEnabled(true)
        callback.setNavigationVisible(true)

        onPrimaryButtonClickListener = { retry() }

        isBackNavigationEnabled = true
    }

    /**
     * Same layout as the other error screens, using the subclass's network texts; retry restarts
     * the permission checks.
     */
    protected open fun bindNetworkError(attempt: Int) {
        statusTitleView.setText(networkErrorTitleResId)
        statusDescriptionView.setText(networkErrorDescriptionResId)
        statusDescriptionView.visibility = View.VISIBLE

        commandProgressBar.setImageResource(iconErrorDrawableResId)
        commandProgressBar.onError()

        val callback = requireCallback()
        callback.setPrimaryButton(R.string.shared_retry)
        callback.hideSecondaryButton()
        callback.setButtonsEnabled(true)
        callback.setNavigationVisible(true)

        onPrimaryButtonClickListener = { retry() }

        isBackNavigationEnabled = true
    }

    /**
     * Fallback screen for any error that is not classified as a Bluetooth or network error.
     */
    protected open fun bindUnknownError(attempt: Int) {
        statusTitleView.setText(errorTitleResId)
        statusDescriptionView.setText(errorDescriptionResId)
        statusDescriptionView.visibility = View.VISIBLE

        commandProgressBar.setImageResource(iconErrorDrawableResId)
        commandProgressBar.onError()

        val callback = requireCallback()
        callback.setPrimaryButton(R.string.shared_retry)
        callback.hideSecondaryButton()
        callback.setButtonsEnabled(true)
        callback.setNavigationVisible(true)

        onPrimaryButtonClickListener = { retry() }

        isBackNavigationEnabled = true
    }

    /**
     * The restart variant is used when a new run begins and the plain start when the service
     * reports Processing. Both disable buttons, navigation and back, and both cancel a pending
     * finish.
     */
    protected fun onCommandProcessing(restart: Boolean = false) {
        Timber.d("onCommandProcessing")
        statusTitleView.setText(processingTitleResId)
        statusDescriptionView.visibility = View.INVISIBLE

        val callback = requireCallback()
        callback.setButtonsEnabled(false)
        callback.setNavigationVisible(false)

        if (restart) {
            commandProgressBar.restart()
        } else {
            commandProgressBar.start()
        }

        isBackNavigationEnabled = false

        handler.removeCallbacks(onSuccessAction)
    }

    /**
     * Changes only the screen and does not save anything, which suits results already known from
     * saved state or the agreement.
     */
    protected open fun onCommandSuccess() {
        Timber.d("onCommandSuccess")
        statusTitleView.setText(successTitleResId)
        statusDescriptionView.visibility = View.INVISIBLE

        commandProgressBar.onSuccess()

        isBackNavigationEnabled = false

        scheduleFinish()
    }

    protected open fun scheduleFinish() {
        // Removing the action first keeps at most one finish pending; it fires after 2000 ms.
        handler.removeCallbacks(onSuccessAction)
        handler.postDelayed(onSuccessAction, 2000)
    }

    protected open fun onScheduledFinish() {
        resetUIOnFinish()
        // Runs whatever primary action is installed at that moment, which after a success is
        // moving to the next step.
        onPrimaryButtonClickListener.invoke()
    }

    open fun retry() {
        Timber.d("retry")
        commandProgressBar.restart()
        commandProgressBar.setImageResource(iconDrawableResId)

        // The cached ready flag is not refreshed here, so executeCommand may show the prompt again
        // instead of starting.
        checkPermissionsAndExecuteCommand()
    }

    open fun resetUIOnFinish() {
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            setButtonsEnabled(true)
            setNavigationVisible(true)
        }
    }

    protected fun getDelayDuration(attempts: Int): Long {
        // Attempts 0 to 4 wait 1000 ms and any later attempt waits 5000 ms.
        return if (attempts < 5) {
            1000L
        } else {
            5 * 1000L
        }
    }
}
