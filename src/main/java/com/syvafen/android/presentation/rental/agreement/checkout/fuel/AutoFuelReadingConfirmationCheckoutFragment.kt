/*
 * Lets the user confirm or contest an automatic fuel or charge reading at checkout. The title,
 * note and primary button text depend on three things: the forceFuelContestation flag, whether the
 * car is electric, and how the current reading compares with the check-in value. The gauge shows
 * both readings. assemble writes the user's answer into the checkout fuel step of the agreement.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.fuel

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
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.checkoutAutoConfiguration
import com.syvafen.android.utils.isNullOrFalse

class AutoFuelReadingConfirmationCheckoutFragment : AbstractAutoFuelReadingConfirmationFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("fuel_auto_confirmation_checkout")
    }

    override fun getPrimaryButtonText(): Int =
        if (agreement.checkout?.steps?.fuel?.forceFuelContestation.isNullOrFalse()) {
            super.getPrimaryButtonText()
        } else {
            if (isElectric(agreement)) {
                R.string.agreement_open_checkout_fuel_electric_force_manual_reading_button
            } else {
                R.string.agreement_open_checkout_fuel_force_manual_reading_button
            }
        }

    @Composable
    override fun FuelConfirmationGauge(isEv: Boolean) {
        // The check-in value and the current reading feed the two sides of the checkout gauge;
        // either may be null.
        val statValue = agreement.checkout?.steps?.fuel?.checkinValue
        val dyValue = getFuelLevel(agreement)

        FuelGauge(
            modifier = Modifier.height(380.dp),
            configuration = checkoutAutoConfiguration(
                valueCheckin = statValue,
                valueCheckout = dyValue,
            )
        )
    }

    /**
     * Mutates and returns the same Agreement instance; the !! calls throw if checkout, steps or
     * fuel is null.
     */
    override fun assemble(agreement: Agreement, onCurrentFuelLevel: Boolean): Agreement {
        return agreement.also { assembled ->
            val checkout = assembled.checkout!!
            checkout.steps!!.let { step ->
                step.fuel!!.setAutoReadingCorrect(onCurrentFuelLevel)
                checkout.steps = step
            }
        }
    }

    @StringRes
    override fun getTitleResId(agreement: Agreement): Int {
        val isCarElectric = isElectric(agreement)

        // Forced contestation is checked first, so it wins over the electric title.
        return when {
            (agreement.checkout?.steps?.fuel?.forceFuelContestation ?: false) -> getForcedContestationTitleTextResId(isCarElectric)
            isCarElectric -> R.string.agreement_open_checkout_fuel_electric_confirm_current_reading
            else -> R.string.agreement_open_checkout_fuel_confirm_current_reading
        }
    }

    @StringRes
    override fun getNoteTextResId(agreement: Agreement): Int {
        return when {
            agreement.checkout?.steps?.fuel?.forceFuelContestation ?: false -> getForcedContestationNoteTextResId()
            // Electric cars get one note and skip the level comparison below.
            isElectric(agreement) -> R.string.agreement_open_checkout_fuel_electric_report_contestation
            (getFuelLevel(agreement) ?: 0) > (agreement.checkout?.steps?.fuel?.checkinValue ?: 0) -> R.string.agreement_open_checkout_fuel_greater_report_contestation
            (getFuelLevel(agreement) ?: 0) == (agreement.checkout?.steps?.fuel?.checkinValue ?: 0) -> R.string.agreement_open_checkout_fuel_equal_report_contestation
            else -> R.string.agreement_open_checkout_fuel_less_report_contestation
        }
    }

    fun getFuelLevel(agreement: Agreement): Int? = agreement.checkout?.steps?.fuel?.value

    /**
     * A missing checkout counts as not electric.
     */
    override fun isElectric(agreement: Agreement): Boolean = agreement.checkout?.isElectric() ?: false

    @StringRes
    private fun getForcedContestationNoteTextResId(): Int = R.string.agreement_open_checkout_fuel_force_manual_reading_note

    @StringRes
    private fun getForcedContestationTitleTextResId(isCarElectric: Boolean) =
        if (isCarElectric) {
            R.string.agreement_open_checkout_fuel_electric_force_manual_reading_title
        } else {
            R.string.agreement_open_checkout_fuel_force_manual_reading_title
        }
}
