/*
 * Lays out the variable-pricing step and decides when to offer the recommendation reset.
 * VariablePricingConfiguration puts an optional title, the form fields, a tooltip and an optional
 * note in a vertically scrolling column. The tooltip animates in while getTooltipActionVisibility
 * is true. The composable holds no state of its own and only reads the FormState and callback it
 * is given.
 */
@file:JvmName("VariablePricingConfigurationNewCarFormFragmentKt")

package com.syvafen.android.presentation.newcarform

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.FormState
import com.syvafen.android.presentation.common.fields.Stepper
import com.syvafen.android.presentation.common.form.Form
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.composable.ActionTooltip
import com.raltatia.cobalt.presentation.composable.Component
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun VariablePricingConfiguration(
    title: String?,
    formState: FormState,
    fields: List<Field>,
    noteItem: ComponentItem?,
    onActionTooltipClick: () -> Unit
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A null title drops the header entirely rather than showing empty text.
        title?.let {
            Text(
                text = title,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.titleLarge
            )
        }

        Stack(values = PaddingValues(horizontal = Dimens.Spacing.SIZE_200)) {
            Form(
                formState,
                fields,
            )
        }

        // Visibility is recomputed from the field values on each composition, so the tooltip
        // tracks edits.
        AnimatedVisibility(visible = getTooltipActionVisibility(formState)) {
            ActionTooltip(
                text = stringResource(
                    R.string.variable_pricing_action_tool_tip_title
                ),
                onClick = onActionTooltipClick
            )
        }

        noteItem?.let {
            Component(
                item = it
            )
        }
    }
}

/**
 * Returns true if at least one field is off its default price, and false for an empty field list.
 * Every field must be a Stepper, or the cast throws. For example, three steppers with one changed
 * give true.
 */
fun getTooltipActionVisibility(formState: FormState): Boolean {
    var visible = false
    // The loop checks all fields without stopping early; a single non-default field is enough to
    // set the result.
    formState.fields.forEach { field ->
        if (!(field as Stepper).isDefaultPrice()) {
            visible = true
        }
    }
    return visible
}
