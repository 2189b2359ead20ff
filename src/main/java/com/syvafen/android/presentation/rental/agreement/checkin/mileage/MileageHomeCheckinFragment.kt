package com.syvafen.android.presentation.rental.agreement.checkin.mileage

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Mileage
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.rental.agreement.common.mileage.AbstractMileageHomeAgreementFragment
import java.io.File

class MileageHomeCheckinFragment : AbstractMileageHomeAgreementFragment() {

    override val tutorialSubtitleResId = R.string.agreement_driver_checkin_mileage_tutorial_message

    override fun getMileageValueFragment(): MileageValueCheckinFragment {
        return MileageValueCheckinFragment()
    }

    /**
     * Safe calls make this return null when the agreement, checkin or mileage step is missing,
     * unlike MileageValueCheckinFragment, which throws.
     */
    override fun getMileageStep(agreement: Agreement?): Mileage? {
        return agreement?.checkin?.steps?.mileage
    }

    override fun createPhotoFile(): File {
        // The current time in milliseconds is passed with the rental id on each call.
        return RentalAgreementRepository.createCheckinMileagePictureFile(requireContext(), rentalId, System.currentTimeMillis())
    }


    /**
     * Matches the path MileageValueCheckinFragment sends as its step event.
     */
    override fun getTrackingName() = "/agreement/checkin/mileage/manual"
}
