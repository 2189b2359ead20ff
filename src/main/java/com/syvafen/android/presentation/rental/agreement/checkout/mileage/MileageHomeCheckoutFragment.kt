/*
 * Points the shared mileage-home screen at checkout data. It supplies the checkout mileage step,
 * the checkout value fragment, a checkout photo file and the checkout tracking name to the base
 * class.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.mileage

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Mileage
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.rental.agreement.common.mileage.AbstractMileageHomeAgreementFragment
import java.io.File

class MileageHomeCheckoutFragment : AbstractMileageHomeAgreementFragment() {

    override val tutorialSubtitleResId = R.string.agreement_driver_checkout_mileage_tutorial_message

    override fun getMileageValueFragment(): MileageValueCheckoutFragment {
        return MileageValueCheckoutFragment()
    }

    /**
     * The safe-call chain returns null when the agreement, its checkout or the mileage step is
     * absent, rather than throwing.
     */
    override fun getMileageStep(agreement: Agreement?): Mileage? {
        return agreement?.checkout?.steps?.mileage
    }

    override fun createPhotoFile(): File {
        // Passes the current time, so each capture supplies its own timestamp for the file.
        return RentalAgreementRepository.createCheckoutMileagePictureFile(requireContext(), rentalId, System.currentTimeMillis())
    }


    override fun getTrackingName() = "/agreement/checkout/mileage/manual"
}
