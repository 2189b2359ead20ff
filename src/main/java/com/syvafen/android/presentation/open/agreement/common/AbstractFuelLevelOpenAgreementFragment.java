/*
 * Lets the user set the car's fuel level on a gas gauge during an open-agreement flow.
 * bindAgreement moves the gauge to the level stored as a percentage in the agreement. The confirm
 * button calls assembleAndFinish, which reaches assemble, and assemble hands the gauge's reading
 * back to the subclass through assembleFuelValue.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.view.GasGaugeView;

public abstract class AbstractFuelLevelOpenAgreementFragment extends AbstractOpenAgreementFragment {

    @BindView(R.id.open_agreement_fuel_gas_gauge)
    protected GasGaugeView mGasGaugeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_agreement_fuel_level, container, false);
    }

    @OnClick(android.R.id.button1)
    public void onConfirmClick() {
        assembleAndFinish();
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        Integer fuel = getAgreementFuelValue(agreement);
        // A null level leaves the gauge where it is, while a stored 45 sets the position to 0.45.
        if (fuel != null) {
            mGasGaugeView.setPosition(fuel / 100f);
        }
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        // Scales the gauge reading back by 100 and rounds it to a whole number, so 0.456 becomes
        // round(45.6) = 46.
        int value = Math.round(mGasGaugeView.getPositionPercent() * 100f);
        return assembleFuelValue(agreement, value);
    }

    @Nullable
    protected abstract Integer getAgreementFuelValue(OpenAgreement agreement);

    protected abstract OpenAgreement assembleFuelValue(OpenAgreement agreement, int value);

}
