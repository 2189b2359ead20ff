/*
 * Renders one step of the new-car form as a Compose screen. The step's settings supply a service
 * fee rate and an owner take rate, which go with the form's subtitle to PricingEducation. Tapping
 * the help row sends an analytics event and then opens UnderstandPricingActivity with the same two
 * rates.
 */
package com.syvafen.android.presentation.newcarform.pricing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.data.model.newcarform.PricingEducationDailyPriceSettings
import com.syvafen.android.presentation.common.form.ComposeFormStepFragment
import com.syvafen.android.presentation.newcarform.UnderstandPricingActivity
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class PricingEducationDailyPriceNewCarFormFragment : ComposeFormStepFragment() {

    /**
     * This is read again from formStep on every access, so it reflects the step that is current
     * when the content composes. The cast needs the step's settings to be
     * PricingEducationDailyPriceSettings.
     */
    private val stepSettings: PricingEducationDailyPriceSettings
        get() = formStep?.settings as PricingEducationDailyPriceSettings

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CobaltTheme {
                with(stepSettings) {
                    PricingEducation(
                        title = form?.subtitle,
                        serviceFeeRate = serviceFeeRate,
                        ownerTakeRate = ownerTakeRate,
                        onClick = ActionType.ClickableAction.Override {
                            sendAnalytics("pricing_education_daily_price/hiw/clicked")
                            startActivity(
                                UnderstandPricingActivity.create(
                                    context,
                                    ownerTakeRate,
                                    serviceFeeRate
                                )
                            )
                        }
                    )
                }
            }
        }
    }
}
