/*
 * Check-in mileage value entry: reads and writes the value of the agreement's checkin mileage step
 * for the mileage base class, logging on creation and on each write.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.mileage

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.mileage.AbstractMileageAgreementFragment
import com.syvafen.android.util.AnalyticsUtils

class MileageValueCheckinFragment : AbstractMileageAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("mileage_checkin")
    }

    /**
     * Throws when the checkin or its mileage step is missing.
     */
    override fun getAgreementMileageValue(agreement: Agreement): Int? {
        return agreement.checkin!!.steps.mileage!!.value
    }

    override fun assembleMileageValue(agreement: Agreement, mileageValue: Int?): Agreement {
        logI("assembleMileageValue $mileageValue")

        // Writes into the agreement passed in and returns that same instance. A null mileageValue
        // clears the stored value.
        agreement.checkin!!.steps.mileage!!.value = mileageValue
        return agreement
    }

    public override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkin/mileage/manual", rentalId, agreementType)
    }

}
