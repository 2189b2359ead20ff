/*
 * Runs the troubleshooting step in checkout that sends a central door-lock command to the rental
 * car. Its overrides feed the shared flow of AbstractOtaAgreementFragment with lock-specific
 * strings and icons, repository calls that create car tokens and lock actions, and success and
 * error handlers. Each handler can schedule a background result report when a token exists, then
 * sends analytics and writes the agreement log. onCreate must run before any suspend override or
 * handler, because it creates the repository and logger they use.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.troubleshoot

import android.os.Build
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.domain.rental.agreement.AgreementLogger
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import com.syvafen.android.presentation.rental.agreement.common.AbstractOtaAgreementFragment
import com.syvafen.android.system.service.rental.CarConnectionService.Command
import com.syvafen.android.system.worker.rental.AgreementCommandResultWorker
import com.syvafen.android.util.AnalyticsUtils
import java.util.Date

class TroubleshootLockCheckoutFragment : AbstractOtaAgreementFragment() {

    /**
     * Both lateinit fields are set only in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rentalRepository: RentalAgreementRepository
    private lateinit var logger: AgreementLogger

    override val processingTitleResId = R.string.agreement_open_lock_locking_title
    override val successTitleResId = R.string.agreement_open_lock_locking_success_title
    override val errorTitleResId = R.string.agreement_open_lock_locking_error_title
    override val errorDescriptionResId = R.string.agreement_open_lock_locking_error_description
    override val networkErrorTitleResId = R.string.agreement_open_lock_locking_network_error_title
    override val networkErrorDescriptionResId = R.string.agreement_open_lock_locking_network_error_description
    override val iconDrawableResId = R.drawable.ic_open_agreement_locking
    override val iconErrorDrawableResId = R.drawable.ic_open_agreement_locking

    /**
     * Chosen once, when the fragment is constructed, from the running SDK level. A device on API
     * 30 gets the pre-Android-12 message, and one on API 31 (S) or newer gets the Android 12
     * variant. Android 12 changed how Bluetooth permissions are requested.
     */
    override val permissionRequiredMessageResId: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        R.string.agreement_open_bluetooth_permission_required_lock_android_message
    } else {
        R.string.agreement_open_bluetooth_permission_required_lock_android_12_message
    }
    override val permissionBlockedMessageResId: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        R.string.agreement_open_bluetooth_permission_blocked_lock_android_message
    } else {
        R.string.agreement_open_bluetooth_permission_blocked_lock_android_12_message
    }
    override val locationRequiredMessageResId = R.string.agreement_open_location_required_lock_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("lock_troubleshoot_checkout")
        rentalRepository = RentalAgreementRepository(requireContext())
        logger = AgreementLogger(requireContext(), TroubleshootLockCheckoutFragment::class.java)
        // The step starts with navigation hidden and a Close button, so the user can leave before
        // or during the lock attempt.
        requireCallback().apply {
            setNavigationVisible(false)
            setPrimaryButton(R.string.shared_close)
        }
    }

    override fun trackAnalyticsStepEvent(objectId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkout/post_lock_dashboard/lock",
            objectId,
            agreementType
        )
    }

    /**
     * Always false, so the agreement's state never marks this lock as already done, and the
     * command is never skipped on that basis.
     */
    override fun isCommandDone(agreement: Agreement): Boolean = false

    override fun openBluetoothCommand(): Command = Command.DOORS_LOCK

    /**
     * Returns the agreement unchanged, so neither the lock result nor the token is merged into it.
     */
    override fun assemble(agreement: Agreement, result: CarResult?, token: CarToken?): Agreement = agreement

    /**
     * Token and lock calls all use the rentalId and agreementType from the base class.
     */
    override suspend fun postCarToken(): CarToken {
        return rentalRepository.postCarToken(rentalId, agreementType)
    }

    override suspend fun getCarToken(id: Long): CarToken {
        return rentalRepository.getCarToken(rentalId, agreementType, id)
    }

    override suspend fun postLockAction(): CarResult = rentalRepository.postCarCentralLock(rentalId, agreementType)

    override suspend fun getLockAction(id: Long): CarResult = rentalRepository.getCarCentralLock(
        rentalId,
        agreementType,
        id
    )

    override fun onCommandSuccess() {
        super.onCommandSuccess()
        requireCallback().setPrimaryButton(R.string.shared_close)
        // Replaces the click handler so Close now finishes the hosting activity instead of doing
        // what it did before success.
        onPrimaryButtonClickListener = {
            requireActivity().finish()
        }
    }

    override fun onSuccess(carResult: CarResult, method: ConnectionMethod, token: CarToken?) {
        // The worker needs a tokenId, so a report is scheduled only when a token exists. Analytics
        // and logging below still run without one, and provider_name is then null.
        if (token != null) {
            AgreementCommandResultWorker.scheduleSuccess(
                requireContext(),
                rentalId,
                agreementType,
                token.tokenId,
                carResult,
                Command.DOORS_LOCK
            )
        }
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/post_lock_dashboard/locking/successful",
            rentalId,
            agreementType,
            mutableMapOf(
                "method" to method.toTrackingValue(),
                "provider_name" to token?.provider?.toTrackingValue()
            )
        )
        logger.onLockSuccess(agreement, method)
    }

    override fun onError(error: Throwable, method: ConnectionMethod, token: CarToken?) {
        // A report is scheduled only when there is both a token and a message. The !! below
        // depends on this message check.
        if (token != null && error.message != null) {
            AgreementCommandResultWorker.scheduleError(
                requireContext(),
                rentalId,
                agreementType,
                token.tokenId,
                Date(),
                error.message!!,
                Command.DOORS_LOCK
            )
        }
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            "/agreement/checkout/post_lock_dashboard/locking/failed",
            rentalId,
            agreementType,
            mutableMapOf(
                "method" to method.toTrackingValue(),
                "provider_name" to token?.provider?.toTrackingValue()
            ).also { map ->
                map["error"] = error.message
                (error as? BluetoothException)?.causeCode?.apply {
                    map["error_cause"] = this
                }
            }
        )
        logger.onLockError(agreement, error, method)
    }
}
