/*
 * Reads and writes the mileage reading on the agreement's checkout step for the shared
 * mileage-entry screen, and logs the manual mileage view to analytics.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.mileage

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.mileage.AbstractMileageAgreementFragment
import com.syvafen.android.util.AnalyticsUtils

class MileageValueCheckoutFragment : AbstractMileageAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("mileage_checkout")
    }

    override fun getAgreementMileageValue(agreement: Agreement): Int? {
        return agreement.checkout!!.steps.mileage!!.value
    }

    /**
     * Overwrites the value on every call, with no first-reading or contestation split as in the
     * fuel step. It throws if the checkout or mileage step is missing, and returns the same
     * agreement instance.
     */
    override fun assembleMileageValue(agreement: Agreement, mileageValue: Int?): Agreement {
        logI("assembleMileageValue $mileageValue")

        agreement.checkout!!.steps.mileage!!.value = mileageValue
        return agreement
    }

    public override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/mileage/manual", rentalId, agreementType)
    }

}
