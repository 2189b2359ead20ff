/*
 * Check-in manual fuel level screen that writes the entered percentage into the check-in fuel
 * step.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.fuel

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import java.util.Date

class FuelLevelCheckinFragment : AbstractFuelLevelAgreementFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logI("fuel_level_checkin")
    }

    override fun trackAnalyticsStepEvent(agreementId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkin/gas_level/manual",
            agreementId,
            agreementType
        )
    }

    /**
     * Throws if the agreement has no check-in or no fuel step.
     */
    override fun getFuelStep(agreement: Agreement): Fuel {
        return agreement.checkin!!.steps.fuel!!
    }

    override fun assembleFuelValue(agreement: Agreement, fuelValue: Int?): Agreement {
        logI("assemble Fuel Level: $fuelValue%")

        with(agreement.checkin!!.steps.fuel!!) {
            val previousFuelValue = value

            // contestationValue is used here only so the log line below can print it as this.
            with(contestationValue) {
                logI("Fuel value $previousFuelValue ($fuelValue) contestation $this")

                // The first entered value becomes the fuel value and clears any contestation. Once
                // a value exists, later entries only go into the contestation and the first value
                // is kept. Example: with value null, an entry of 50 sets value 50; a later entry
                // of 40 keeps value 50 and sets contestation 40.
                if (previousFuelValue == null) {
                    // 1st fuel value
                    setFuelValue(fuelValue)
                    resetContestation()
                } else {
                    setContestationValue(fuelValue)
                }

                // The timestamp is refreshed on both branches, so it marks the latest entry, not
                // the first.
                fuelTimestamp = Date().time
            }
        }

        return agreement
    }
}
