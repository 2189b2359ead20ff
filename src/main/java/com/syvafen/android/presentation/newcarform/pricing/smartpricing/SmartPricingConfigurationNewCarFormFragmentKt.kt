/*
 * Lays out the smart pricing step in one vertically scrolling column. It shows an optional title
 * and description, a chart for the car type and registration country, then the form fields, an
 * action tooltip and an optional note. The tooltip appears only while getTooltipActionVisibility
 * finds a stepper away from its default, and tapping it calls the caller's callback. The fragment
 * uses the same check to decide whether recommended prices were applied.
 */
@file:JvmName("SmartPricingConfigurationNewCarFormFragmentKt")

package com.syvafen.android.presentation.newcarform.pricing.smartpricing

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.FormState
import com.syvafen.android.presentation.common.fields.Stepper
import com.syvafen.android.presentation.common.fields.compose.BigStepperField
import com.syvafen.android.presentation.common.form.Form
import com.syvafen.android.presentation.newcarform.pricing.composable.SmartPricingChart
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.composable.ActionTooltip
import com.raltatia.cobalt.presentation.composable.Component
import com.raltatia.cobalt.presentation.composable.TextView
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
internal fun SmartPricingMinimumPrice(
    title: String?,
    description: String?,
    carType: String?,
    registrationCountry: String?,
    state: FormState,
    fields: List<Field>,
    noteItem: ComponentItem?,
    onActionTooltipClick: () -> Unit,
) {
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        title?.also {
            Text(
                text = it,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.titleLarge
            )
        }
        description?.also {
            TextView(
                text = it,
                paddingValues = PaddingValues(
                    horizontal = Dimens.Spacing.SIZE_200,
                    vertical = Dimens.Spacing.SIZE_100,
                )
            )
        }
        // A null car type or registration country reaches the chart as an empty string.
        SmartPricingChart(
            modifier = Modifier.padding(vertical = Dimens.Spacing.SIZE_300),
            carType = carType.orEmpty(),
            registrationCountry = registrationCountry.orEmpty(),
        )
        // Form draws the fields against the same state that the tooltip check below reads.
        Form(state, fields)
        // When the visibility result flips, the tooltip is animated in or out rather than toggled.
        AnimatedVisibility(visible = getTooltipActionVisibility(state)) {
            ActionTooltip(
                text = stringResource(
                    R.string.smart_pricing_action_tool_tip_title,
                    (state.fields.first() as BigStepperField).getDefaultValueFormatted(LocalContext.current)
                ),
                onClick = onActionTooltipClick
            )
        }
        // The note is optional and always comes last.
        noteItem?.also {
            Component(item = it)
        }
    }
}

// True when at least one stepper price differs from its default value.
internal fun getTooltipActionVisibility(state: FormState): Boolean {
    // An empty field list gives false. The loop does not stop at the first match, and every field
    // is cast to Stepper, so a field of any other type throws. For example, the fields [default,
    // changed] give true.
    var visible = false
    state.fields.forEach { field ->
        field as Stepper
        if (field.isDefaultPrice().not()) {
            visible = true
        }
    }
    return visible
}
