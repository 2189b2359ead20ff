/*
 * Checkout version of the fuel-level reading screen. It points the shared base at the agreement's
 * checkout fuel step and electric flag and logs when created. It sends no analytics step event.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.fuel

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelReadingAgreementFragment

class BluetoothFuelLevelReadingOpenCheckoutFragment : AbstractFuelLevelReadingAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("fuel_auto_reading_checkout")
    }

    override fun getFuelStep(): Fuel? = agreement.checkout?.steps?.fuel

    override fun isElectric(): Boolean = agreement.checkout?.isElectric() ?: false

    override fun trackAnalyticsStepEvent(stepId: Long) {
    }
}
