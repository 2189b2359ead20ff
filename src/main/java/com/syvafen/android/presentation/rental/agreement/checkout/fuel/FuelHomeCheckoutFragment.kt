/*
 * Checkout fuel home screen. It fills the shared fuel-home base with checkout parts: the manual
 * level fragment, the Bluetooth reading fragment and the auto-reading confirmation fragment. It
 * also supplies the checkout gauge-photo file and the checkout tutorial subtitle. It chooses the
 * tracking path from the fuel step's isAuto flag. It decides whether manual reading is offered
 * from the Bluetooth requirement and the car's forced-manual flag.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.fuel

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractAutoFuelReadingConfirmationFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelHomeAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelReadingAgreementFragment
import com.syvafen.android.utils.isBluetoothRequired
import com.syvafen.android.utils.isNullOrFalse
import java.io.File

class FuelHomeCheckoutFragment : AbstractFuelHomeAgreementFragment() {

    override val tutorialSubtitleResId: Int = R.string.agreement_open_checkout_fuel_tutorial_message

    override fun getFuelLevelFragment(): AbstractFuelLevelAgreementFragment = FuelLevelCheckoutFragment()

    override fun getFuelStep(agreement: Agreement?): Fuel? {
        return agreement?.checkout?.steps?.fuel
    }

    override val trackingName: String get() {
        // Only isAuto == true reports the auto path; null or false, and a missing fuel step,
        // report manual.
        return if (getFuelStep(agreement)?.isAuto.isNullOrFalse()) {
            "/agreement/checkout/gas_level/manual"
        } else {
            "/agreement/checkout/gas_level/auto"
        }
    }

    override fun createPhotoFile(): File {
        // The file comes from the repository's checkout fuel-gauge helper for this rental, and
        // each call passes the current time in milliseconds.
        return RentalAgreementRepository.createCheckoutFuelGaugePictureFile(requireContext(), rentalId, System.currentTimeMillis())
    }

    override fun getAutoFuelReadingFragment(): AbstractFuelLevelReadingAgreementFragment = BluetoothFuelLevelReadingOpenCheckoutFragment()

    override fun getAutoFuelConfirmationFragment(): AbstractAutoFuelReadingConfirmationFragment = AutoFuelReadingConfirmationCheckoutFragment()

    override fun shouldShowManualReading(agreement: Agreement): Boolean {
        // A null flag counts as not forced.
        val includesFuelGauge = agreement.rental.car.isManualFuelLevelForced ?: false
        // Manual reading is shown when Bluetooth is not required or the car forces manual levels.
        // For example, Bluetooth required with a null flag gives false.
        return !agreement.isBluetoothRequired(requireContext()) || includesFuelGauge
    }
}
