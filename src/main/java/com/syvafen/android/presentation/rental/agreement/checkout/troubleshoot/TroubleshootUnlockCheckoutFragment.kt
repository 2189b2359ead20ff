/*
 * Runs a door-unlock command during the checkout troubleshooting step of a rental agreement, built
 * on a shared over-the-air agreement fragment base. The overridden token and central-unlock
 * methods forward to a repository, keyed by the rental id and agreement type. The result handlers
 * then report each outcome. When a token is present, the outcome is handed to a background worker.
 * Every outcome goes to analytics and the agreement logger. onCreate must run before any handler,
 * because the repository and logger are lateinit and the handlers use them.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.troubleshoot

import android.os.Build
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.domain.rental.agreement.AgreementLogger
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import com.syvafen.android.presentation.rental.agreement.common.AbstractOtaAgreementFragment
import com.syvafen.android.system.service.rental.CarConnectionService
import com.syvafen.android.system.worker.rental.AgreementCommandResultWorker
import com.syvafen.android.util.AnalyticsUtils
import java.util.Date

class TroubleshootUnlockCheckoutFragment : AbstractOtaAgreementFragment() {

    override val processingTitleResId = R.string.agreement_open_unlock_unlocking_title
    override val successTitleResId = R.string.agreement_open_unlock_unlocking_success_title
    override val errorTitleResId = R.string.agreement_open_unlock_unlocking_error_title
    override val errorDescriptionResId = R.string.agreement_open_unlock_unlocking_error_description
    override val networkErrorTitleResId = R.string.agreement_open_unlock_unlocking_network_error_title
    override val networkErrorDescriptionResId =
        R.string.agreement_open_unlock_unlocking_network_error_description

    override val iconDrawableResId = R.drawable.ic_open_agreement_unlocking
    override val iconErrorDrawableResId = R.drawable.ic_open_agreement_unlocking

    /**
     * The text is chosen once, when the fragment is constructed: SDK_INT 31 (S) or higher picks
     * the android_12 message, and 30 picks the older one.
     */
    override val permissionRequiredMessageResId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        R.string.agreement_open_bluetooth_permission_required_unlock_android_12_message
    else
        R.string.agreement_open_bluetooth_permission_required_unlock_android_message

    override val permissionBlockedMessageResId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        R.string.agreement_open_bluetooth_permission_blocked_unlock_android_12_message
    else
        R.string.agreement_open_bluetooth_permission_blocked_unlock_android_message

    override val locationRequiredMessageResId = R.string.agreement_open_location_required_unlock_message

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rentalRepository: RentalAgreementRepository

    private lateinit var logger: AgreementLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logI("unlock_troubleshoot_checkout")

        rentalRepository = RentalAgreementRepository(requireContext())
        logger = AgreementLogger(requireContext(), TroubleshootUnlockCheckoutFragment::class.java)

        // Hides the host's navigation and labels the primary button as close before any command
        // runs.
        requireCallback().run {
            setNavigationVisible(false)
            setPrimaryButton(R.string.shared_close)
        }
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkout/post_lock_dashboard/unlock",
            rentalId,
            agreementType
        )
    }

    /**
     * onSuccess and onError also pass DOORS_UNLOCK to the worker, so changing the command here
     * alone would leave them out of step.
     */
    override fun openBluetoothCommand() = CarConnectionService.Command.DOORS_UNLOCK

    /**
     * These suspend calls must run inside a coroutine. Each one passes the base class's rentalId
     * and agreementType straight to the repository.
     */
    override suspend fun postCarToken(): CarToken =
        rentalRepository.postCarToken(rentalId, agreementType)

    override suspend fun getCarToken(index: Long): CarToken =
        rentalRepository.getCarToken(rentalId, agreementType, index)

    /**
     * The lock-action hooks post and fetch a central unlock, not a lock.
     */
    override suspend fun postLockAction(): CarResult =
        rentalRepository.postCarCentralUnlock(rentalId, agreementType)

    override suspend fun getLockAction(index: Long): CarResult =
        rentalRepository.getCarCentralUnlock(rentalId, agreementType, index)

    override fun onCommandSuccess() {
        super.onCommandSuccess()
        requireCallback().setPrimaryButton(R.string.shared_close)
        // The handler is replaced so that pressing close finishes the whole activity.
        onPrimaryButtonClickListener = { requireActivity().finish() }
    }

    override fun onSuccess(result: CarResult, connectionMethod: ConnectionMethod, token: CarToken?) {
        // Without a token there is no tokenId to report, so nothing is scheduled, but analytics
        // and logging below still run.
        if (token != null) {
            AgreementCommandResultWorker.scheduleSuccess(
                context = requireContext(),
                rentalId = rentalId,
                agreementType = agreementType,
                tokenId = token.tokenId,
                carResult = result,
                command = CarConnectionService.Command.DOORS_UNLOCK
            )
        }

        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/post_lock_dashboard/unlocking/successful",
            rentalId,
            agreementType,
            mutableMapOf(
                "method" to connectionMethod.toTrackingValue(),
                "provider_name" to token?.provider?.name?.lowercase()
            )
        )

        logger.onUnlockSuccess(agreement, connectionMethod)

        // Sets the same close button and finish handler as onCommandSuccess, so the result holds
        // whichever of the two runs.
        requireCallback().setPrimaryButton(R.string.shared_close)
        onPrimaryButtonClickListener = { requireActivity().finish() }
    }

    override fun onError(error: Throwable, connectionMethod: ConnectionMethod, token: CarToken?) {
        // The !! on error.message below relies on this check, so errors without a message are
        // never scheduled. completedAt is the moment onError runs, not when the car answered.
        if (token != null && error.message != null) {
            AgreementCommandResultWorker.scheduleError(
                context = requireContext(),
                rentalId = rentalId,
                agreementType = agreementType,
                tokenId = token.tokenId,
                completedAt = Date(),
                error = error.message!!,
                command = CarConnectionService.Command.DOORS_UNLOCK
            )
        }

        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/post_lock_dashboard/unlocking/failed",
            rentalId,
            agreementType,
            mutableMapOf(
                "method" to connectionMethod.toTrackingValue(),
                "provider_name" to token?.provider?.name?.lowercase(),
                "error" to error.message
            ).also {
                // Only a BluetoothException carries causeCode. error_cause is added only when that
                // code is non-null, so other errors send just method, provider_name and error.
                if (error is BluetoothException) {
                    error.causeCode?.let { causeCode ->
                        it["error_cause"] = causeCode
                    }
                }
            }
        )

        // Unlike onSuccess, this leaves the primary button and click handler unchanged.
        logger.onUnlockError(agreement, error, connectionMethod)
    }

    /**
     * Returns the given agreement unchanged and ignores the result and token.
     */
    override fun assemble(agreement: Agreement, result: CarResult?, token: CarToken?): Agreement {
        return agreement
    }

    /**
     * Always false, so this fragment never reports the unlock as already done for any agreement.
     */
    override fun isCommandDone(agreement: Agreement): Boolean {
        return false
    }
}
