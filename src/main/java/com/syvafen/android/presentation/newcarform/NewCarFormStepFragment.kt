/*
 * Lets form step fragments write pricing tracking values onto the hosting NewCarFormActivity. Each
 * setter casts formActivity, so it throws if the fragment sits in another activity type or
 * formActivity is null.
 */
package com.syvafen.android.presentation.newcarform

import com.syvafen.android.presentation.common.form.ComposeFormStepFragment

open class NewCarFormStepFragment : ComposeFormStepFragment() {

    fun setPricingFlowOrigin(pricingFlowOrigin: String) {
        (formActivity as NewCarFormActivity).trackingPricingFlowOrigin = pricingFlowOrigin
    }

    fun setPricingFlow(pricingFlow: String) {
        (formActivity as NewCarFormActivity).trackingPricingFlow = pricingFlow
    }

    fun setAppliedRecommendedPrices(appliedRecommendedPrices: Boolean) {
        (formActivity as NewCarFormActivity).trackingAppliedRecommendedPrices = appliedRecommendedPrices
    }

    companion object
}
