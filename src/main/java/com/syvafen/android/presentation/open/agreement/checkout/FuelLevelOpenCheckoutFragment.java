/*
 * Supplies the checkout fuel step to the shared fuel-level screen: it reads the stored fuel value
 * from the agreement's checkout steps, writes a chosen value back by rebuilding the agreement, and
 * records the manual gas-level analytics view.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.presentation.open.agreement.common.AbstractFuelLevelOpenAgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;

public class FuelLevelOpenCheckoutFragment extends AbstractFuelLevelOpenAgreementFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("fuel_level_open_checkout.");
    }

    @Override
    protected Integer getAgreementFuelValue(OpenAgreement agreement) {
        return agreement.checkout().steps().fuel().value();
    }

    @Override
    protected OpenAgreement assembleFuelValue(OpenAgreement agreement, int value) {
        // Only the fuel step changes; each enclosing level is rebuilt through toBuilder so the
        // other checkout steps carry over unchanged.
        OpenAgreementFuel fuel = agreement.checkout().steps().fuel()
                .toBuilder()
                .value(value)
                .build();

        return agreement.toBuilder()
                .checkout(agreement.checkout().toBuilder()
                        .steps(agreement.checkout().steps().toBuilder()
                                .fuel(fuel)
                                .build())
                        .build())
                .build();
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/gas_level/manual", rentalId);
    }
}
