/*
 * Check-in screen that shows the automatically read fuel or charge level on a gauge and records
 * whether the customer confirms it. The base confirmation fragment drives the flow and calls back
 * here for the gauge, the title and note strings, the electric flag and assemble. Each of these
 * reads the check-in part of the agreement, and assemble writes the answer back into that
 * agreement's check-in fuel step.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.fuel

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractAutoFuelReadingConfirmationFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.FuelGauge
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.checkinAutoConfiguration

class AutoFuelReadingConfirmationCheckinFragment : AbstractAutoFuelReadingConfirmationFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logI("fuel_auto_confirmation_checkin")
    }

    @Composable
    override fun FuelConfirmationGauge(isEv: Boolean) {
        // When the check-in, its steps or its fuel step is missing, or no value was read, the
        // early return means no gauge is drawn.
        val fuelLevel = getFuelLevel(agreement) ?: return
        FuelGauge(
            modifier = Modifier.height(380.dp),
            configuration = checkinAutoConfiguration(
                value = fuelLevel,
                isEV = isEv
            )
        )
    }

    override fun assemble(agreement: Agreement, isCorrect: Boolean): Agreement {
        // Both !! assertions throw if the agreement has no check-in or no fuel step, so this is
        // only valid after the auto reading step exists.
        agreement.checkin!!.apply {
            // apply returns the same steps object, so this assignment writes back the instance it
            // has just changed.
            steps = steps.apply {
                fuel!!.apply {
                    autoReadingCorrect = isCorrect
                }
            }
        }
        return agreement
    }

    @StringRes
    override fun getTitleResId(agreement: Agreement) =
        when {
            isElectric(agreement) -> R.string.agreement_open_checkin_fuel_electric_confirm_current_reading
            else -> R.string.agreement_open_checkin_fuel_confirm_current_reading
        }

    @StringRes
    override fun getNoteTextResId(agreement: Agreement) =
        when {
            isElectric(agreement) -> R.string.agreement_open_checkin_fuel_electric_confirm_current_reading
            else -> R.string.agreement_open_checkin_fuel_report_contestation
        }

    fun getFuelLevel(agreement: Agreement): Int? = agreement.checkin?.steps?.fuel?.value

    /**
     * A missing check-in counts as non-electric, which selects the fuel wording in both string
     * lookups above.
     */
    override fun isElectric(agreement: Agreement): Boolean = agreement.checkin?.isElectric ?: false
}
