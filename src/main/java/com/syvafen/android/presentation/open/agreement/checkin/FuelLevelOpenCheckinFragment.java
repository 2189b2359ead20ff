/*
 * Supplies the manual fuel-level step of an open check-in: it reads the fuel value recorded in the
 * agreement's check-in steps, writes a new value into a rebuilt copy of the agreement, and logs
 * the step view to analytics with the rental id.
 */
package com.syvafen.android.presentation.open.agreement.checkin;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.presentation.open.agreement.common.AbstractFuelLevelOpenAgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;

public class FuelLevelOpenCheckinFragment extends AbstractFuelLevelOpenAgreementFragment {

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("fuel_level_open_checkin.");
    }

    @Override public void trackAnalyticsStepEvent(final long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/gas_level/manual", rentalId);
    }

    /**
     * The value is a boxed Integer; the recap screen treats null as no reading yet and shows no
     * fuel subtitle.
     */
    @Override protected Integer getAgreementFuelValue(final OpenAgreement agreement) {
        return agreement.checkin().steps().fuel().value();
    }

    /**
     * The agreement is immutable, so every level from the fuel up to the agreement is rebuilt
     * through its builder; only the fuel value changes and all other check-in fields are carried
     * over from the input.
     */
    @Override protected OpenAgreement assembleFuelValue(final OpenAgreement agreement, final int value) {
        final OpenAgreementFuel fuel = agreement.checkin().steps().fuel().toBuilder().value(value).build();
        return agreement
                .toBuilder()
                .checkin(agreement.checkin().toBuilder()
                        .steps(agreement.checkin().steps().toBuilder()
                                .fuel(fuel)
                                .build()
                        )
                        .build()
                )
                .build();
    }
}
