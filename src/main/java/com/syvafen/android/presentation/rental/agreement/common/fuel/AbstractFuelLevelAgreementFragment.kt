/*
 * Lets the user record a fuel or charge level for an agreement step on a Compose gauge hosted
 * inside a plain fragment view. bindAgreement sets up the host buttons, chooses the starting value
 * and installs the composable content. Each gauge change is stored in gaugeValue and enables the
 * buttons. On the primary click, assemble hands gaugeValue to the subclass's assembleFuelValue,
 * and getFuelStep decides which Fuel step is read. onCreateView must run before bindAgreement,
 * since composeView is a lateinit set there.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.FuelGauge
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.manualReadingConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber

abstract class AbstractFuelLevelAgreementFragment : AbstractAgreementFragment() {

    private lateinit var composeView: ComposeView
    /**
     * Latest reading, kept across rebinds; null until the user moves the gauge or the step
     * supplies a value.
     */
    private var gaugeValue: Int? = null

    @Composable
    fun ManualFuelScreen(isElectric: Boolean, fuelValue: Int?) {
        // Seeded once from fuelValue and kept across recompositions, so later rebinds reach the
        // screen only through a new setContent call.
        var fuelState by remember { mutableStateOf(fuelValue) }

        val titleRes = if (isElectric) {
            R.string.agreement_open_fuel_electric_gauge_title
        } else {
            R.string.agreement_open_fuel_gauge_title
        }

        Column(
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(titleRes),
                style = CobaltTheme.typography.titleLarge
            )

            FuelGauge(
                modifier = Modifier.fillMaxHeight(),
                configuration = manualReadingConfiguration(
                    value = fuelState,
                    isEV = isElectric
                ) {
                    // Runs on each gauge change: the local state redraws the gauge, while the
                    // field carries the value to assemble.
                    Timber.i("Setting the fuel value to $it%")
                    fuelState = it
                    gaugeValue = it
                    requireCallback().setButtonsEnabled(true)
                }
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        composeView = ComposeView(requireContext())
        return composeView
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        assembleAndNext()
    }

    override fun bindAgreement(agreement: Agreement) {
        val callback = requireCallback()
        callback.setPrimaryButton(R.string.check_next)
        callback.hideSecondaryButton()
        // Buttons start disabled. For example, a stored step value of 40 re-enables them just
        // below, while null keeps them off until the gauge is moved.
        callback.setButtonsEnabled(false)

        val fuelStep = getFuelStep(agreement)

        // A value already picked on the gauge wins over the one stored in the step
        val gaugeValue = gaugeValue ?: fuelStep.value
        // Writing the merged value back means assemble sends the stored step value even if the
        // user never touches the gauge.
        this@AbstractFuelLevelAgreementFragment.gaugeValue = gaugeValue

        if (gaugeValue != null) {
            requireCallback().setButtonsEnabled(true)
        }

        // Disposes the composition when the view leaves the window.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        composeView.setContent {
            CobaltTheme {
                // A null isElectric falls back to the fuel title and gauge.
                ManualFuelScreen(
                    isElectric = fuelStep.isElectric ?: false,
                    fuelValue = gaugeValue
                )
            }
        }
    }

    protected abstract fun getFuelStep(agreement: Agreement): Fuel

    /**
     * Reads the field, so a null reading is passed to the subclass unchanged.
     */
    override fun assemble(agreement: Agreement): Agreement = assembleFuelValue(agreement, gaugeValue)

    protected abstract fun assembleFuelValue(agreement: Agreement, value: Int?): Agreement
}
