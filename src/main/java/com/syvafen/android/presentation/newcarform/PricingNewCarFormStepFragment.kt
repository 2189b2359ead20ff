package com.syvafen.android.presentation.newcarform

/**
 * A pricing step of the new car form (variable pricing, smart pricing). What the owner chose is
 * kept on the hosting NewCarFormActivity for the analytics of the following steps: the pricing
 * flow taken, the flow the owner came back from, and whether the recommended prices were kept.
 * Reading gives null outside a NewCarFormActivity.
 */
open class PricingNewCarFormStepFragment : NewCarFormStepFragment() {

    var pricingFlow: String?
        get() = (formActivity as? NewCarFormActivity)?.trackingPricingFlow
        @JvmName("assignPricingFlow")
        set(value) {
            (formActivity as NewCarFormActivity).trackingPricingFlow = value
        }

    var pricingFlowOrigin: String?
        get() = (formActivity as? NewCarFormActivity)?.trackingPricingFlowOrigin
        @JvmName("assignPricingFlowOrigin")
        set(value) {
            (formActivity as NewCarFormActivity).trackingPricingFlowOrigin = value
        }

    var appliedRecommendedPrices: Boolean?
        get() = (formActivity as? NewCarFormActivity)?.trackingAppliedRecommendedPrices
        @JvmName("assignAppliedRecommendedPrices")
        set(value) {
            (formActivity as NewCarFormActivity).trackingAppliedRecommendedPrices = value
        }
}
