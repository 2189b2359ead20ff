/*
 * Shows the charging introduction during checkout and records whether the car is charging.
 * bindAgreement adds the intro fragment and hands its first two footer buttons to the callback.
 * The primary click either goes to a nested agreement fragment or marks the car as charging and
 * moves on. The secondary click marks it as not charging and adds ChargingProblemFragment.
 * assemble writes that choice into the agreement's charging step.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.charging

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.IntroductionAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.timber.Timber

class ChargingCheckoutFragment : AbstractAgreementFragment(R.layout.fragment_base) {

    /**
     * Set by the button clicks and read by assemble; because it starts false, assembling before
     * any click records a charging problem.
     */
    private var isCharging: Boolean = false

    override fun bindAgreement(agreement: Agreement) {
        val intro = agreement.checkout!!.steps.charging!!.intro!!

        addFragment(IntroductionAgreementFragment.create(intro))
        // The intro's footer buttons: the car is charging (primary), it is not (secondary).
        intro.stickyFooterSection?.items?.filterIsInstance<ButtonItem>()?.let { buttons ->
            buttons.getOrNull(0)?.let { requireCallback().setPrimaryButton(it) }
            buttons.getOrNull(1)?.let { requireCallback().setSecondaryButton(it) }
        }
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()

        // A nested AbstractAgreementFragment on top receives the click instead, so this fragment's
        // charging flag is left unchanged.
        when(getCurrentFragment()) {
            is AbstractAgreementFragment -> (getCurrentFragment() as? AbstractAgreementFragment)?.onPrimaryButtonClick()
            else -> {
                Timber.i("Car is charging click")
                AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/charging_education/car_is_charging/clicked", rentalId, agreementType)

                isCharging = true

                assembleAndNext()
            }
        }
    }


    override fun onSecondaryButtonClick(item: ButtonItem?) {
        super.onSecondaryButtonClick(item)

        Timber.i("Car is not charging click")
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/charging_education/car_is_not_charging/clicked", rentalId, agreementType)

        isCharging = false

        addFragment(ChargingProblemFragment())
    }

    override fun assemble(agreement: Agreement): Agreement {
        agreement.checkout!!.steps.charging!!.apply {
            // The flag is stored inverted, so a charging car gives hasChargingProblems = false.
            hasChargingProblems = !isCharging

            // When the car is charging, any problem tags, description and photos kept from an
            // earlier "not charging" pass are dropped.
            if (isCharging) {
                selectedProblemTags = null
                problemDescription = null
                photoFiles = null
                photoChecksums = null
                photoUris = null
            }
        }

        return agreement
    }
}
