/*
 * Supplies the checkout side of the shared fuel-level agreement step. It reads and writes the fuel
 * entry under the agreement's checkout steps and logs the manual gas-level screen to analytics.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.fuel

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import java.util.Date

class FuelLevelCheckoutFragment : AbstractFuelLevelAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("fuel_level_open_checkout")
    }

    public override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/gas_level/manual", rentalId, agreementType)
    }

    /**
     * The double-bang operators throw when the checkout or its fuel step is missing, so this never
     * returns null.
     */
    override fun getFuelStep(agreement: Agreement): Fuel {
        return agreement.checkout!!.steps.fuel!!
    }

    /**
     * Changes the agreement's checkout fuel step in place and returns the same instance. Like
     * getFuelStep, it throws if the checkout or its fuel step is missing.
     */
    override fun assembleFuelValue(agreement: Agreement, fuelValue: Int?): Agreement {
        logI("assemble Fuel Level: $fuelValue%")

        val fuel: Fuel = agreement.checkout!!.steps.fuel!!
        val agreementValue = fuel.value
        val contestationValue = fuel.contestationValue

        logI("Fuel value $agreementValue ($fuelValue) contestation $contestationValue")
        // The first reading sets the value; later readings are recorded as a contestation
        if (fuel.value == null) {
            fuel.setFuelValue(fuelValue)
            // Clears any earlier contestation, so a new first reading does not keep a stale
            // disputed value.
            fuel.resetContestation()
        } else {
            fuel.setContestationValue(fuelValue)
        }

        // The timestamp is refreshed on every call, whichever branch ran, so it marks the latest
        // reading in epoch milliseconds.
        fuel.setFuelTimestamp(Date().time)

        return agreement
    }


}
