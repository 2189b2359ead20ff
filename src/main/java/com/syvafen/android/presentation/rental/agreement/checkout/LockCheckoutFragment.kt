/*
 * Runs the car-lock step of a rental checkout on top of the shared OTA agreement flow. It gives
 * the base class the lock command, the repository calls that post and poll car tokens and lock
 * actions, and the texts and icons for each state. An expired fuel reading stops binding with a
 * dialog that resets the agreement. After a lock result, assemble writes the lock state, a fuel
 * fallback and the converted mileage into the checkout steps, and isCommandDone reads the lock
 * flag back. Success and error schedule background workers and send analytics, and the finish
 * screen saves the user's confirmation before moving on.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import android.os.Build
import android.os.Bundle
import android.view.View
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.data.model.rental.agreement.Lock
import com.syvafen.android.data.model.rental.agreement.Mileage
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.domain.rental.agreement.AgreementLogger
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import com.syvafen.android.presentation.rental.agreement.RentalAgreementActivity
import com.syvafen.android.presentation.rental.agreement.common.AbstractOtaAgreementFragment
import com.syvafen.android.system.service.rental.CarConnectionService
import com.syvafen.android.system.worker.rental.AgreementCommandResultWorker
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.ButtonItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LockCheckoutFragment : AbstractOtaAgreementFragment() {
    /**
     * Set in onCreate. onSuccess and onError use it, so they must not run before onCreate.
     */
    private lateinit var logger: AgreementLogger

    override val processingTitleResId: Int = R.string.agreement_open_lock_locking_title
    override val successTitleResId: Int = R.string.agreement_open_lock_locking_success_title
    override val errorTitleResId: Int = R.string.agreement_open_lock_locking_error_title
    override val errorDescriptionResId: Int = R.string.agreement_open_lock_locking_error_description
    override val networkErrorTitleResId: Int = R.string.agreement_open_lock_locking_network_error_title
    override val networkErrorDescriptionResId: Int = R.string.agreement_open_lock_locking_network_error_description
    override val iconDrawableResId: Int = R.drawable.ic_open_agreement_locking
    override val iconErrorDrawableResId: Int = R.drawable.ic_open_agreement_locking
    /**
     * Picked once, when the instance is built, from the device SDK level. Android 12 (S) and newer
     * get their own message.
     */
    override val permissionRequiredMessageResId: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.string.agreement_open_bluetooth_permission_required_lock_android_12_message
        } else {
            R.string.agreement_open_bluetooth_permission_required_lock_android_message
        }

    override val permissionBlockedMessageResId: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.string.agreement_open_bluetooth_permission_blocked_lock_android_12_message
        } else {
            R.string.agreement_open_bluetooth_permission_blocked_lock_android_message
        }
    override val locationRequiredMessageResId: Int = R.string.agreement_open_location_required_lock_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("lock_checkout")
        logger = AgreementLogger(requireContext(), LockCheckoutFragment::class.java)
    }

    override fun trackAnalyticsStepEvent(startTime: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkout/locking",
            startTime,
            agreementType
        )
    }

    /**
     * lockAgain calls the base retry directly, so it sends its own lock_again event instead of
     * this class's retry event.
     */
    override fun onSecondaryButtonClick(item: ButtonItem?) {
        super.onSecondaryButtonClick(item)
        lockAgain()
    }

    // Doors only when the immobilizer is explicitly not to be engaged
    override fun openBluetoothCommand(): CarConnectionService.Command {
        // If checkout, steps, lock or lockImmobilizer is null, the chain yields null, which is not
        // false, so CAR_LOCK is the default.
        return if (agreement.checkout?.steps?.lock?.lockImmobilizer == false) {
            CarConnectionService.Command.DOORS_LOCK
        } else {
            CarConnectionService.Command.CAR_LOCK
        }
    }

    /**
     * Each call builds a new repository. requireContext throws if the fragment is no longer
     * attached.
     */
    override suspend fun postCarToken(): CarToken {
        return RentalAgreementRepository(requireContext()).postCarToken(rentalId, agreementType)
    }

    override suspend fun getCarToken(id: Long): CarToken {
        return RentalAgreementRepository(requireContext()).getCarToken(rentalId, agreementType, id)
    }

    override suspend fun postLockAction(): CarResult {
        return RentalAgreementRepository(requireContext()).postCarLock(rentalId, agreementType)
    }

    override suspend fun getLockAction(id: Long): CarResult {
        return RentalAgreementRepository(requireContext()).getCarLock(rentalId, agreementType, id)
    }

    override fun bindAgreement(agreement: Agreement) {
        // When the reading has expired, super.bindAgreement is skipped, so the base flow does not
        // start for this agreement.
        if (agreement.checkout?.steps?.fuel?.isFuelValueExpired == true) {
            showExpiredFuelValueDialog()
        } else {
            super.bindAgreement(agreement)
        }
    }

    private fun showExpiredFuelValueDialog() {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkout/gas_level/freshness_modal",
            rentalId,
            agreementType
        )

        // The timestamp is only logged here. The dialog text does not use it.
        val timestamp = agreement.checkout?.steps?.fuel?.fuelTimestamp
        logW("Checkout expired: $timestamp")
        // Because the dialog cannot be cancelled, OK is the only way out. If the activity is not a
        // RentalAgreementActivity, the safe cast gives null and OK just closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.agreement_open_checkout_fuel_reading_expired_alert_title)
            .setMessage(R.string.agreement_open_checkout_fuel_reading_expired_alert_message)
            .setCancelable(false)
            .setPositiveButton(R.string.shared_ok) { _, _ ->
                (activity as? RentalAgreementActivity)?.resetAgreement()
            }
            .show()
    }

    /**
     * Replaces the progress state with a confirmation screen. The primary button confirms the lock
     * and the secondary button locks again.
     */
    override fun onScheduledFinish() {
        resetUIOnFinish()

        requireCallback().apply {
            setPrimaryButton(R.string.agreement_open_lock_check_primary_action)
            setSecondaryButton(
                R.string.agreement_open_lock_check_secondary_action,
                R.drawable.ic_cobalt_locked
            )
        }

        // Expects checkout, steps and lock to be present, otherwise the !! operators throw. The
        // confirmed flag is saved before moveToNext runs, so the next step sees it.
        onPrimaryButtonClickListener = {
            val rentalAgreement = agreement.apply {
                checkout!!.steps!!.lock!!.confirmed = true
            }
            saveAgreement(rentalAgreement) { requireCallback().moveToNext() }
        }

        titleView.setText(R.string.agreement_open_lock_check_title)
        titleView.visibility = View.VISIBLE

        // INVISIBLE hides these views but keeps their layout space.
        statusDescriptionView.visibility = View.INVISIBLE
        statusTitleView.visibility = View.INVISIBLE

        commandProgressBar.visibility = View.INVISIBLE
    }

    /**
     * A null result leaves the agreement untouched. Otherwise the same object is changed in place
     * and returned. Missing fuel, lock or mileage steps are created and attached to steps first,
     * while checkout and steps themselves must already exist.
     */
    override fun assemble(agreement: Agreement, commandResult: CarResult?, carToken: CarToken?): Agreement {
        if (commandResult == null) {
            return agreement
        }
        val checkout = agreement.checkout!!
        val steps = checkout.steps!!

        val fuel = steps.fuel ?: Fuel().also { steps.fuel = it }
        val lock = steps.lock ?: Lock().also { steps.lock = it }
        val mileage =
            steps.mileage ?: Mileage(
                null,
                null,
                null,
                null,
                true,
                null
            ).also { steps.mileage = it }

        lock.apply {
            completedAt = commandResult.completedAt
            carState = commandResult.carState
            // Only the exact status "success" counts as locked. Any other value, including null,
            // gives false. confirmed is reset each time, so every new result needs a fresh
            // confirmation on the finish screen.
            isLocked = "success" == commandResult.status
            confirmed = false
            carTokenId = carToken?.tokenId
            coordinates = commandResult.carState?.coordinates
        }

        val fuelLevel = commandResult.carState?.fuelLevel
        logI("carStateFuel level is $fuelLevel")

        // A manual fuel reading is replaced by the level reported by the car, keeping the manual one as contestation value
        val forceManualFuel = agreement.rental.car.isManualFuelLevelForced
        // Example: isAuto false, value 40, forceManualFuel null, fuelLevel 55 gives
        // contestationValue 40, fuelValue 55, and autoFallback and isAuto both true. A null isAuto
        // does not match "== false", so no fallback happens. A null forceManualFuel counts as not
        // forced.
        if (fuel.isAuto == false && fuel.value != null && forceManualFuel != true && fuelLevel != null) {
            logI("Fallback fuel level $fuelLevel $fuel")

            fuel.apply {
                contestationValue = fuel.value
                fuelValue = fuelLevel
                autoFallback = true
                isAuto = true
            }
        }

        // Overwritten on every non-null result, even when the car reports no mileage. The
        // conversion depends on the provider and the rental locale.
        mileage.value = convertMileage(
            commandResult.provider,
            commandResult.carState?.mileage,
            agreement.rental.locale
        )

        return agreement
    }

    override fun isCommandDone(agreement: Agreement): Boolean =
            agreement.checkout!!.steps!!.lock?.isLocked ?: false

    override fun retry() {
        // The base retry runs first, then the retry analytics event is sent.
        super.retry()

        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkout/locking/retry",
            rentalId,
            agreementType
        )
    }

    override fun onSuccess(carResult: CarResult, connectionMethod: ConnectionMethod, carToken: CarToken?) {
        // Queues the agreement upload under the checkout work tag, delayed by
        // AGREEMENT_AUTO_SEND_DELAY.
        AgreementWorker.schedule(
            requireContext(),
            rentalId,
            AgreementWorker.getCheckoutWorkTag(rentalId),
            AgreementWorker.UploadSource.AutoSendDelayed,
            AGREEMENT_AUTO_SEND_DELAY
        )

        // Reported only when a token was used. The worker always gets CAR_LOCK, whichever command
        // openBluetoothCommand chose.
        if (carToken != null) {
            AgreementCommandResultWorker.scheduleSuccess(
                requireContext(),
                rentalId,
                agreementType,
                carToken.tokenId,
                carResult,
                CarConnectionService.Command.CAR_LOCK
            )
        }

        val trackingModeField = connectionMethod.toTrackingValue()
        // Locale.ROOT keeps the lowercase form the same on any device locale. The value is null
        // without a token or provider.
        val providerField = carToken?.provider?.name?.lowercase(Locale.ROOT)
        val modeValueMap = mutableMapOf(
            "method" to trackingModeField,
            "provider_name" to providerField
        )
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/locking/successful",
            rentalId,
            agreementType,
            modeValueMap
        )

        // Sent whenever the car reports a fuel level, whether or not assemble applied the
        // fallback.
        carResult.carState?.fuelLevel?.let {
            AnalyticsUtils.sendViewWidthObjectIdAgreementType(
                "/agreement/checkout/gas_level/auto",
                rentalId,
                agreementType
            )
        }

        logger.onLockSuccess(agreement, connectionMethod)
    }

    override fun onError(throwable: Throwable, connectionMethod: ConnectionMethod, carToken: CarToken?) {
        // Because the message was checked for null in the condition, requireNotNull cannot fail
        // here.
        if (carToken != null && throwable.message != null) {
            AgreementCommandResultWorker.scheduleError(
                requireContext(),
                rentalId,
                agreementType,
                carToken.tokenId,
                Date(),
                requireNotNull(throwable.message),
                CarConnectionService.Command.CAR_LOCK
            )
        }

        val trackingModeField = connectionMethod.toTrackingValue()
        val providerField = carToken?.provider?.name?.lowercase(Locale.ROOT)
        val errorField = throwable.message
        // Only a BluetoothException carries a cause code. Other throwables leave this null.
        val errorCauseField = (throwable as? BluetoothException)?.causeCode
        val modeValueMap = mutableMapOf(
            "method" to trackingModeField,
            "provider_name" to providerField,
            "error" to errorField
        )
        // The key is added only when a cause code exists, which is why the map is mutable.
        errorCauseField?.let { modeValueMap["error_cause"] = it }

        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/locking/failed",
            rentalId,
            agreementType,
            modeValueMap
        )

        logger.onLockError(agreement, throwable, connectionMethod)
    }

    private fun lockAgain() {
        // Skips this class's retry override on purpose-free grounds of the call path: only the
        // lock_again event below is sent, not the retry event.
        super.retry()

        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/open/checkout/locking/lock_again",
            rentalId,
            agreementType
        )
    }

    companion object {
        /**
         * Fifteen minutes in seconds (900), the unit handed to AgreementWorker.schedule.
         */
        private val AGREEMENT_AUTO_SEND_DELAY = TimeUnit.MINUTES.toSeconds(15)
    }
}
