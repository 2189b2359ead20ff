/*
 * Drives the unlock step of a rental check-in on top of AbstractOtaAgreementFragment by supplying
 * its titles, icons and permission messages, choosing CAR_UNLOCK as the Bluetooth command, and
 * fetching car tokens and unlock results through RentalAgreementRepository. assemble folds a
 * CarResult into the agreement's check-in unlock, fuel and mileage steps, and isCommandDone reads
 * back the unlock flag that assemble sets. onSuccess and onError schedule background workers, send
 * analytics and then log through the AgreementLogger built in onCreate. Because of that logger,
 * onCreate must have run before either callback is invoked.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import android.os.Build
import android.os.Bundle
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
import com.syvafen.android.presentation.rental.agreement.common.AbstractOtaAgreementFragment
import com.syvafen.android.system.service.rental.CarConnectionService
import com.syvafen.android.system.worker.rental.AgreementCommandResultWorker
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.roundToNearestMultipleOfFive
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class UnlockCheckinFragment : AbstractOtaAgreementFragment() {

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logger: AgreementLogger

    override val processingTitleResId: Int
        get() = R.string.agreement_open_unlock_unlocking_title

    override val successTitleResId: Int
        get() = R.string.agreement_open_unlock_unlocking_success_title

    override val errorTitleResId: Int
        get() = R.string.agreement_open_unlock_unlocking_error_title

    override val errorDescriptionResId: Int
        get() = R.string.agreement_open_unlock_unlocking_error_description

    override val networkErrorTitleResId: Int
        get() = R.string.agreement_open_unlock_unlocking_network_error_title

    override val networkErrorDescriptionResId: Int
        get() = R.string.agreement_open_unlock_unlocking_network_error_description

    override val iconDrawableResId: Int
        get() = R.drawable.ic_open_agreement_unlocking

    override val iconErrorDrawableResId: Int
        get() = R.drawable.ic_open_agreement_unlocking

    /**
     * API level 31 (S) and above get the android_12 wording, while older releases get the generic
     * Android message; the blocked message below follows the same split.
     */
    override val permissionRequiredMessageResId: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            R.string.agreement_open_bluetooth_permission_required_unlock_android_12_message
        else
            R.string.agreement_open_bluetooth_permission_required_unlock_android_message

    override val permissionBlockedMessageResId: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            R.string.agreement_open_bluetooth_permission_blocked_unlock_android_12_message
        else
            R.string.agreement_open_bluetooth_permission_blocked_unlock_android_message

    override val locationRequiredMessageResId: Int
        get() = R.string.agreement_open_location_required_unlock_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("unlock_checkin")
        logger = AgreementLogger(requireContext(), UnlockCheckinFragment::class.java)
    }

    override fun trackAnalyticsStepEvent(objectId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            path = "/agreement/checkin/unlocking",
            objectId = objectId,
            flowType = agreementType
        )
    }

    override fun openBluetoothCommand(): CarConnectionService.Command {
        return CarConnectionService.Command.CAR_UNLOCK
    }

    /**
     * Each repository call builds a fresh RentalAgreementRepository from requireContext(), which
     * throws if the fragment is not attached when the suspend function runs.
     */
    override suspend fun postCarToken(): CarToken {
        return RentalAgreementRepository(requireContext())
            .postCarToken(rentalId, agreementType)
    }

    override suspend fun getCarToken(tokenId: Long): CarToken {
        return RentalAgreementRepository(requireContext())
            .getCarToken(rentalId, agreementType, tokenId)
    }

    /**
     * Despite the inherited name, this posts an unlock request, matching the CAR_UNLOCK command.
     */
    override suspend fun postLockAction(): CarResult {
        return RentalAgreementRepository(requireContext())
            .postCarUnlock(rentalId, agreementType)
    }

    override suspend fun getLockAction(tokenId: Long): CarResult {
        return RentalAgreementRepository(requireContext())
            .getCarUnlock(rentalId, agreementType, tokenId)
    }

    override fun assemble(agreement: Agreement, result: CarResult?, token: CarToken?): Agreement {
        // With no result, the agreement is returned untouched and no steps are created.
        result ?: return agreement
        // Check-in data must already exist, otherwise the !! throws a NullPointerException.
        val checkin = agreement.checkin!!
        val checkinSteps = checkin.steps
        // A missing step is created and stored back into the steps at once, so the writes below
        // land on the returned agreement rather than on a detached object.
        val fuel = checkinSteps.fuel ?: Fuel().also { checkinSteps.fuel = it }
        val mileage = checkinSteps.mileage ?: Mileage().also { checkinSteps.mileage = it }
        val unlock = checkinSteps.unlock ?: Lock().also { checkinSteps.unlock = it }

        val carState = result.carState
        val isManualFuelForced = agreement.rental.car.isManualFuelLevelForced ?: false

        unlock.also {
            it.completedAt = result.completedAt
            it.carState = carState
            // Only the exact status "success" counts as unlocked; any other value, including null,
            // stores false, and isCommandDone reads this flag.
            it.isUnlocked = result.status == "success"
            it.carTokenId = token?.tokenId
            it.coordinates = carState?.coordinates
        }

        // Copied even when carState is null, in which case the previous level is cleared to null.
        fuel.previousRentalFuelLevel = carState?.previousRentalFuelLevel
        // Automatic fuel level only when the car reports a positive value and manual entry isn't forced
        carState?.fuelLevel?.takeIf {
            // A reading is treated as automatic only when its integer value is above zero and the
            // car does not force manual entry; a missing carState or fuelLevel also falls through
            // to the run block.
            it.toInt() > 0 && !isManualFuelForced
        }?.let {
            fuel.isAuto = true
            val fuelValue = it.toInt()
            // With an override present, the displayed value comes from the override, rounded to a
            // multiple of five when useRoundValue is true, and the car's own reading is kept in
            // rawValue; without one, the reading goes to fuelValue.
            if (fuel.overrideValue != null) {
                fuel.value = when (fuel.useRoundValue == true) {
                    true -> roundToNearestMultipleOfFive(fuel.overrideValue!!)
                    false -> fuel.overrideValue
                }
                fuel.rawValue = fuelValue
            } else {
                fuel.fuelValue = fuelValue
            }
        } ?: run { fuel.isAuto = false }

        mileage.also {
            // The inherited convertMileage receives the provider, the raw mileage (null when there
            // is no carState) and the rental's locale.
            it.value = convertMileage(result.provider, carState?.mileage, agreement.rental.locale)
        }

        return agreement
    }

    override fun isCommandDone(agreement: Agreement): Boolean {
        // False both when the unlock step is absent and when it exists with isUnlocked false or
        // null.
        return agreement.checkin!!.steps.unlock?.isUnlocked == true
    }

    override fun retry() {
        // The base retry runs first, and the event uses rentalId as its object id.
        super.retry()
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            path = "/agreement/checkin/unlocking/retry",
            objectId = rentalId,
            flowType = agreementType
        )
    }

    /**
     * Besides the delayed upload, reports the command result only when a token is known, then
     * sends success analytics and logs.
     */
    override fun onSuccess(
        carResult: CarResult,
        method: ConnectionMethod,
        token: CarToken?,
    ) {
        // Schedule auto send in 15 minutes
        AgreementWorker.schedule(
            requireContext(),
            rentalId,
            AgreementWorker.getCheckinWorkTag(rentalId),
            AgreementWorker.UploadSource.AutoSendDelayed,
            AGREEMENT_AUTO_SEND_DELAY
        )

        // Without a token id, no command result is scheduled for the server.
        token?.tokenId?.let {
            AgreementCommandResultWorker.scheduleSuccess(
                context = requireContext(),
                rentalId = rentalId,
                agreementType = agreementType,
                tokenId = it,
                carResult = carResult,
                command = openBluetoothCommand()
            )
        }

        // Locale.ROOT keeps the lowercased provider name independent of the device language, for
        // example the Turkish dotted and dotless i.
        val map = mutableMapOf<String, String?>(
            "method" to method.toTrackingValue(),
            "provider_name" to token?.provider?.name?.lowercase(Locale.ROOT)
        )

        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = "/agreement/checkin/unlocking/successful",
            objId = rentalId,
            agreementType = agreementType,
            values = map
        )

        val state = carResult.carState
        // Sent whenever a fuel level is present, regardless of its value or the forced-manual
        // setting used in assemble.
        if (state?.fuelLevel != null) {
            AnalyticsUtils.sendViewWidthObjectIdAgreementType(
                path = "/agreement/checkin/gas_level/auto",
                objectId = rentalId,
                flowType = agreementType
            )
        }

        logger.onUnlockSuccess(agreement, method)
    }

    override fun onError(error: Throwable, method: ConnectionMethod, token: CarToken?) {
        token?.run {
            // Scheduled only when a token exists and the error has a message, which the later
            // error.message!! relies on.
            tokenId.takeIf { error.message != null }?.let {
                AgreementCommandResultWorker.scheduleError(
                    context = requireContext(),
                    rentalId = rentalId,
                    agreementType = agreementType,
                    tokenId = it,
                    completedAt = Date(),
                    error = error.message!!,
                    command = openBluetoothCommand()
                )
            }
        }

        val map = mutableMapOf<String, String?>(
            "method" to method.toTrackingValue(),
            "provider_name" to token?.provider?.name?.lowercase(Locale.ROOT),
            "error" to error.message
        )

        // The cause code is added only for BluetoothException and only when it is non-null.
        if (error is BluetoothException) error.causeCode?.let {
            map["error_cause"] = it
        }

        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = "/agreement/checkin/unlocking/failed",
            objId = rentalId,
            agreementType = agreementType,
            values = map
        )

        logger.onUnlockError(agreement, error, method)
    }

    companion object {
        /**
         * Expressed in seconds, 15 minutes gives 900.
         */
        private val AGREEMENT_AUTO_SEND_DELAY = TimeUnit.MINUTES.toSeconds(15L) // 15 minutes
    }
}
