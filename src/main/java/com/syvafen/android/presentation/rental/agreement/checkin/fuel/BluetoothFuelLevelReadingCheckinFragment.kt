/*
 * Check-in version of the Bluetooth fuel reading screen. It gives the shared reading fragment the
 * check-in fuel step and electric flag, returning null and false when there is no check-in, and
 * logs when it opens.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.fuel

import android.os.Bundle
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.rental.agreement.common.fuel.AbstractFuelLevelReadingAgreementFragment

class BluetoothFuelLevelReadingCheckinFragment : AbstractFuelLevelReadingAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logI("fuel_auto_reading_open_checkin")
    }

    override fun getFuelStep(): Fuel? =
        agreement.checkin?.steps?.fuel

    override fun isElectric(): Boolean {
        return agreement.checkin?.isElectric ?: false
    }

    override fun trackAnalyticsStepEvent(agreementId: Long) {
    }
}
