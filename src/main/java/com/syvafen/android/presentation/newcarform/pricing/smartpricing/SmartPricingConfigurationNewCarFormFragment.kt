/*
 * Renders the smart pricing step as a Compose screen whose form state lives in the composition.
 * The inherited action button, wired during composition, records the pricing flow, stores whether
 * recommended prices were kept and hands the current form data to the activity to advance. The
 * screen's reset callback logs an analytics event and resets every field. Going back records smart
 * pricing as the flow origin.
 */
package com.syvafen.android.presentation.newcarform.pricing.smartpricing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.data.model.newcarform.PricingSmartPricingSettings
import com.syvafen.android.presentation.common.fields.FormState
import com.syvafen.android.presentation.newcarform.PricingNewCarFormStepFragment
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.timber.Timber

class SmartPricingConfigurationNewCarFormFragment :
        PricingNewCarFormStepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                // remember keeps one FormState across recompositions, and both the button listener
                // and the screen read it through formState.value.
                val formState = remember { mutableStateOf(FormState()) }
                CobaltTheme {
                    // If formStep or its form is null, nothing is drawn and the button gets no
                    // listener.
                    formStep?.form?.also { form ->
                        actionButton.setOnClickListener {
                            setPricingFlow("smart_pricing")
                            // This is true only when every stepper still holds its default price;
                            // for example, untouched fields hide the tooltip and give true.
                            appliedRecommendedPrices = !getTooltipActionVisibility(formState.value)
                            onLoadStart()
                            Timber.d(formState.value.data.toString())
                            // moveNext receives the form data as it is at click time, after
                            // onLoadStart has run.
                            formActivity?.moveNext(formStep, formState.value.data)
                        }
                        SmartPricingMinimumPrice(
                            title = form.subtitle,
                            description = form.description,
                            stepSettings.carType,
                            stepSettings.registrationCountry,
                            formState.value,
                            form.fields,
                            form.noteItem,
                        ) {
                            sendAnalytics("pricing_smart_pricing/recommendation/reset")
                            // Each field is put back through its own reset(), which is meant to
                            // hide the tooltip again once all prices are back at their defaults.
                            formState.value.fields.forEach { field -> field.reset() }
                        }
                    }
                }
            }
        }
    }

    override fun onStepBack() {
        setPricingFlowOrigin("smart_pricing")
    }

    /**
     * The cast has no null check, so this may only be read while formStep is non-null and its
     * settings are PricingSmartPricingSettings; inside the form block above, formStep is known to
     * be non-null.
     */
    private val stepSettings: PricingSmartPricingSettings
        get() = formStep?.settings as PricingSmartPricingSettings
}
