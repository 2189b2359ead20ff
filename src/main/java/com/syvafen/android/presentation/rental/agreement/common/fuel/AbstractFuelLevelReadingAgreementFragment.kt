/*
 * Reads the car's fuel or battery level through a Bluetooth car-state command, writes it into the
 * agreement's fuel step, and then tells the parent fragment whether to go to automatic
 * confirmation or manual reading. Subclasses decide whether the car is electric, which selects the
 * titles and icons, and supply the fuel step that receives the reading. The inherited Bluetooth
 * flow uses the car-token calls and the CAR_STATE command. assemble stores the reading, and the
 * command callbacks choose the next screen. Repeated errors or the fallback path lead to the
 * manual-reading screen.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel

import android.os.Build
import android.os.Bundle
import android.view.View
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.presentation.rental.agreement.common.AbstractBluetoothAgreementFragment
import com.syvafen.android.system.service.rental.CarConnectionService
import com.raltatia.timber.Timber
import java.util.Date

abstract class AbstractFuelLevelReadingAgreementFragment :
    AbstractBluetoothAgreementFragment() {

    abstract fun isElectric(): Boolean
    /**
     * May return null. In that case assemble writes nothing and a successful command still routes
     * to manual reading.
     */
    abstract fun getFuelStep(): Fuel?

    private lateinit var rentalRepository: RentalAgreementRepository

    override val errorTitleResId: Int = R.string.agreement_open_fuel_bluetooth_switch_manual_title

    override val errorDescriptionResId: Int =
        R.string.agreement_open_fuel_bluetooth_switch_manual_description

    override val permissionRequiredMessageResId: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.string.agreement_open_fuel_bluetooth_permission_required_android_12_message
        } else {
            R.string.agreement_open_fuel_bluetooth_permission_required_android_message
        }

    override val permissionBlockedMessageResId: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            R.string.agreement_open_fuel_bluetooth_permission_blocked_android_12_message
        } else {
            R.string.agreement_open_fuel_bluetooth_permission_blocked_android_message
        }

    override val locationRequiredMessageResId: Int =
        R.string.agreement_open_fuel_bluetooth_location_required_description

    override val networkErrorTitleResId: Int = R.string.agreement_open_fuel_bluetooth_switch_manual_title

    override val networkErrorDescriptionResId: Int =
        R.string.agreement_open_fuel_bluetooth_switch_manual_description

    override fun isCommandDone(agreement: Agreement): Boolean {
        return false
    }

    override val processingTitleResId: Int get() {
        return if (isElectric()) {
            R.string.agreement_open_fuel_electric_bluetooth_checking
        } else {
            R.string.agreement_open_fuel_bluetooth_checking
        }
    }

    override val successTitleResId: Int get() {
        return if (isElectric()) {
            R.string.agreement_open_fuel_electric_bluetooth_connected
        } else {
            R.string.agreement_open_fuel_bluetooth_connected
        }
    }

    override val iconDrawableResId: Int get() {
        return if (isElectric()) {
            R.drawable.ic_cobalt_ev_battery
        } else {
            R.drawable.ic_cobalt_fuel_tank
        }
    }

    override val iconErrorDrawableResId: Int get() {
        return if (isElectric()) {
            R.drawable.ic_cobalt_ev_battery
        } else {
            R.drawable.ic_cobalt_fuel_tank
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any token call, because the lateinit repository would otherwise throw
        // when accessed.
        rentalRepository = RentalAgreementRepository(requireContext())
    }

    override suspend fun postCarToken(): CarToken {
        return rentalRepository.postCarToken(rentalId, agreementType)
    }

    override suspend fun getCarToken(carTokenId: Long): CarToken {
        return rentalRepository.getCarToken(rentalId, agreementType, carTokenId)
    }

    /**
     * Only the car's state is requested, which is where the fuel level comes from.
     */
    override fun openBluetoothCommand(): CarConnectionService.Command = CarConnectionService.Command.CAR_STATE

    /**
     * Outcomes are handled in onCommandSuccess and onCommandError instead.
     */
    override fun onSuccess(carResult: CarResult, method: ConnectionMethod, token: CarToken?) {
        // No-op
    }

    override fun onError(error: Throwable, method: ConnectionMethod, token: CarToken?) {
        // No-op
    }

    override fun onCommandSuccess(
        commandCarResult: CarResult,
        method: ConnectionMethod,
        token: CarToken?
    ) {
        super.onCommandSuccess(commandCarResult, method, token)
        // The check uses plain let rather than ?.let, so a missing step or value reaches the null
        // test. For example, a stored value of 42 makes the button request auto confirmation,
        // while 0 or null makes it request manual reading. Each branch yields a lambda, not a
        // call.
        onPrimaryButtonClickListener = (getFuelStep()?.getValue().let {
            if (it != null && it != 0) {
                { switchToAutoConfirmation() }
            } else {
                { switchToManualFuelReading() }
            }
        })
    }

    override fun onCommandError(
        e: Throwable?,
        method: ConnectionMethod?,
        token: CarToken?
    ) {
        // The first error sets attempts to 1 and shows a retryable Bluetooth error. Any error
        // after that moves to the manual-reading screen.
        if (attempts == 0) {
            attempts++
            bindBluetoothError(attempts)
        } else {
            showSwitchToManualReading()
        }
    }

    override fun assemble(agreement: Agreement, result: CarResult?, token: CarToken?): Agreement {
        val fuelLevel = result?.carState?.fuelLevel
        logI("assemble Fuel Level: $fuelLevel%")
        // A zero reading counts as no reading, so the step keeps its previous value. Otherwise the
        // value is marked automatic, any contestation is cleared, and the timestamp is set to the
        // current epoch milliseconds.
        if (fuelLevel != null && fuelLevel != 0) {
            getFuelStep()?.apply {
                setFuelValue(fuelLevel)
                setAuto(true)
                resetContestation()
                setFuelTimestamp(Date().time)
            }
        }
        // The same agreement is returned, and all changes live in the fuel step.
        return agreement
    }

    /**
     * The fallback skips retries and goes straight to manual reading.
     */
    override fun executeFallbackCommand() {
        showSwitchToManualReading()
    }

    private fun showSwitchToManualReading() {
        statusTitleView.setText(errorTitleResId)
        statusDescriptionView.setText(errorDescriptionResId)
        statusDescriptionView.visibility = View.VISIBLE
        commandProgressBar.setImageResource(iconErrorDrawableResId)
        commandProgressBar.onError()
        requireCallback().apply {
            setPrimaryButton(R.string.agreement_open_fuel_bluetooth_switch_manual_action)
            setNavigationVisible(true)
        }
        // This replaces any earlier listener, so the primary button now only requests manual
        // reading. Back navigation is re-enabled so the user can leave.
        onPrimaryButtonClickListener = this::switchToManualFuelReading
        isBackNavigationEnabled = true
    }

    private fun switchToManualFuelReading() {
        Timber.i("switchToManualFuelReading")
        // The empty bundle means the key alone carries the outcome, so it must match the parent's
        // listener key exactly.
        parentFragmentManager.setFragmentResult(
            "AbstractFuelHomeAgreementFragment.KEY_RESULT_AUTO_FAIL",
            Bundle.EMPTY
        )
    }

    private fun switchToAutoConfirmation() {
        Timber.i("switchToAutoConfirmation")
        // This is the counterpart key for a successful nonzero reading.
        parentFragmentManager.setFragmentResult(
            "AbstractFuelHomeAgreementFragment.KEY_RESULT_AUTO_CONFIRMATION",
            Bundle.EMPTY
        )
    }
}
