/*
 * Shows the variable-pricing step of the new-car form as Compose content inside a pricing step
 * fragment. onCreateView builds a FormState held in the composition, renders
 * VariablePricingConfiguration from the step's form, and wires the inherited primary action button
 * to send that state's data to the hosting form activity. The tooltip callback resets every field
 * of the same state. The secondary button, wired in onActivityCreated, leaves the step by popping
 * the back stack. Both buttons record the flow name in inherited fields before acting.
 */
package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.presentation.common.fields.FormState
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.timber.Timber

class VariablePricingConfigurationNewCarFormFragment : PricingNewCarFormStepFragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Both click lambdas read formState.value when clicked rather than capturing it,
                // so they see the latest field values.
                val formState = remember { mutableStateOf(FormState()) }
                CobaltTheme {
                    // When formStep or its form is null, nothing is drawn and the action button
                    // gets no listener.
                    formStep?.form?.let { form ->

                        val onActionButtonClick: (View) -> Unit =
                            remember(this@VariablePricingConfigurationNewCarFormFragment, formState) {
                                { _: View ->
                                    pricingFlow = "variable_pricing"
                                    // True only when every stepper is at its default price; for
                                    // example, two untouched steppers make the visibility false,
                                    // so this becomes true.
                                    appliedRecommendedPrices = !getTooltipActionVisibility(formState.value)
                                    onLoadStart()
                                    Timber.d(formState.value.data.toString())
                                    formActivity?.moveNext(formStep, formState.value.data)
                                }
                            }
                        // This runs on every recomposition; the remembered lambda keeps the same
                        // listener instance while the fragment and formState stay the same.
                        actionButton.setOnClickListener(onActionButtonClick)

                        VariablePricingConfiguration(
                            form.subtitle,
                            formState.value,
                            form.fields,
                            noteItem = form.noteItem,
                            onActionTooltipClick = remember(this@VariablePricingConfigurationNewCarFormFragment, formState) {
                                {
                                    sendAnalytics("pricing_variable_pricing/recommendation/reset")
                                    // Resetting fields
                                    formState.value.fields.forEach {
                                        it.reset()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        secondaryActionButton.setOnClickListener {
            sendAnalytics("pricing_variable_pricing/reverse/clicked")
            pricingFlowOrigin = "variable_pricing"
            // Returns to the previous step instead of moving forward.
            formActivity?.supportFragmentManager?.popBackStack()
        }
    }
}
