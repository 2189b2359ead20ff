/*
 * Check-in home for the fuel step, which fills the shared fuel home fragment with check-in parts:
 * the manual level screen, the Bluetooth reading screen, the reading confirmation screen and the
 * gauge photo file. The path taken depends on the check-in fuel step. When its auto flag is not
 * true, or the car forces manual entry, the manual reading is offered and the step is tracked as
 * manual.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.fuel

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractAutoFuelReadingConfirmationFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelHomeAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelReadingAgreementFragment
import com.syvafen.android.utils.isNullOrFalse
import java.io.File

class FuelHomeCheckinFragment : AbstractFuelHomeAgreementFragment() {

    override val tutorialSubtitleResId = R.string.agreement_open_checkin_fuel_tutorial_message

    override fun getFuelLevelFragment(): AbstractFuelLevelAgreementFragment {
        return FuelLevelCheckinFragment()
    }

    override fun getFuelStep(agreement: Agreement?): Fuel? =
        agreement?.checkin?.steps?.fuel

    /**
     * A missing fuel step makes this null, so this?.isAuto is null and the name falls back to the
     * manual path.
     */
    override val trackingName: String
        get() = with(getFuelStep(agreement)) {
            if (this?.isAuto.isNullOrFalse()) {
                "/agreement/checkin/gas_level/manual"
            } else {
                "/agreement/checkin/gas_level/auto"
            }
        }

    /**
     * The current time in milliseconds is passed to the repository as the picture index.
     */
    override fun createPhotoFile(): File {
        return RentalAgreementRepository.createCheckinFuelGaugePictureFile(
            context = requireContext(),
            rentalId = rentalId,
            index = System.currentTimeMillis()
        )
    }

    override fun getAutoFuelReadingFragment(): AbstractFuelLevelReadingAgreementFragment {
        return BluetoothFuelLevelReadingCheckinFragment()
    }

    override fun getAutoFuelConfirmationFragment(): AbstractAutoFuelReadingConfirmationFragment {
        return AutoFuelReadingConfirmationCheckinFragment()
    }

    /**
     * Example: a null forced flag with isAuto true gives false or false, so no manual reading;
     * isAuto null gives true whatever the car says.
     */
    override fun shouldShowManualReading(agreement: Agreement): Boolean {
        return (agreement.rental.car.isManualFuelLevelForced ?: false).or(
            (agreement.checkin?.steps?.fuel?.isAuto).isNullOrFalse()
        )
    }
}
