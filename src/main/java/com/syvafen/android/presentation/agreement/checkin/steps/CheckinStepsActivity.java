/*
 * Builds one CheckStep per check-in requirement, keyed by the STEP_ constants, and keeps a working
 * copy of the requirements in mCheckinRequirements. When the visible step's fragment reports a
 * change, its assemble output replaces that copy, which is written into a rebuilt agreementCheckin
 * before the page indicator is refreshed. On finish the requirements go back with RESULT_OK under
 * the key HomeCheckinFragment reads.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.material.appbar.AppBarLayout;
import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.presentation.agreement.checkin.HomeCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.presentation.agreement.common.AbstractCheckStepsActivity;

/**
 * The check-in checklist (credit card, licence, walk-around, mileage, fuel level), one step per
 * page. Each step's fragment reads its part of the check-in requirements in bind and writes it
 * back in assemble; the requirements go back to {@link HomeCheckinFragment} as the result.
 */
public class CheckinStepsActivity extends AbstractCheckStepsActivity<CheckinRequirementFragment>
        implements CheckinRequirementFragment.Callback {

    /**
     * These are the keys of getCheckSteps and the initialStep values that HomeCheckinFragment maps
     * its rows to.
     */
    public static final int STEP_CREDIT_CARD = 0;
    public static final int STEP_LICENSE = 1;
    public static final int STEP_WALKAROUND = 2;
    public static final int STEP_MILEAGE = 3;
    public static final int STEP_GAS_LEVEL = 4;

    /**
     * Set by bind, then replaced by each assemble; finish returns a result only while it is
     * non-null.
     */
    private CheckinRequirements mCheckinRequirements;

    protected AppBarLayout mAppBarLayout;

    /**
     * initialStep is one of the STEP_ constants, e.g. STEP_MILEAGE (3) when the mileage row is
     * tapped.
     */
    public static Intent createIntent(Activity activity, Agreement agreement, int initialStep) {
        return AbstractCheckStepsActivity.createIntent(activity, CheckinStepsActivity.class, agreement, initialStep);
    }

    @Override
    public SparseArray<CheckStep> getCheckSteps(Agreement agreement) {
        final SparseArray<CheckStep> steps = new SparseArray<>();
        // Every step is put even when its requirement is null, i.e. when the agreement does not
        // ask for that check.
        final CheckinRequirements requirements = agreement.agreementCheckin.getCheckinRequirements();

        steps.put(STEP_CREDIT_CARD, new CheckStep(CreditCardCheckinFragment.class,
                R.string.checkin_credit_card_check_title, R.string.checkin_credit_card_check_instructions,
                R.drawable.il_cobalt_hand_with_credit_card, requirements.getCreditCardCheckinRequirement()));
        steps.put(STEP_LICENSE, new CheckStep(LicenseCheckinFragment.class,
                R.string.checkin_license_check_title, R.string.checkin_license_check_instructions,
                R.drawable.il_cobalt_hand_with_car_papers, requirements.getLicenseCheckinRequirement()));
        steps.put(STEP_WALKAROUND, new CheckStep(WalkaroundCheckinFragment.class,
                R.string.checkin_walkaround_check_title, R.string.checkin_walkaround_check_instructions,
                R.drawable.il_cobalt_character_inspecting_car, requirements.getWalkaroundInspectionCheckinRequirement()));
        steps.put(STEP_MILEAGE, new CheckStep(MileageCheckinFragment.class,
                R.string.checkin_mileage_check_title, R.string.checkin_mileage_check_instructions,
                R.drawable.il_cobalt_mileage, requirements.getMileageCheckinRequirement()));
        steps.put(STEP_GAS_LEVEL, new CheckStep(GasLevelCheckinFragment.class,
                R.string.checkin_gas_level_check_title, R.string.checkin_gas_level_check_instructions,
                R.drawable.il_cobalt_fuel_pump, requirements.getGasCheckinRequirements()));
        return steps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppBarLayout = findViewById(R.id.appbar);
    }

    @Override
    protected void bind(Agreement agreement) {
        super.bind(agreement);
        // super.bind runs first; the working copy then starts from the agreement's stored
        // requirements.
        mCheckinRequirements = agreement.agreementCheckin.getCheckinRequirements();
    }

    @Override
    public Agreement getAgreement() {
        // Forwards to the inherited agreement, which also answers
        // CheckinRequirementFragment.Callback.
        return super.getAgreement();
    }

    @Override
    public CheckinRequirements getCheckinRequirements() {
        return mCheckinRequirements;
    }

    @Override
    public void requestReloadAgreement() {
        // Binds the visible page again from the working copy; with no current fragment nothing
        // happens.
        CheckinRequirementFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.bind(mCheckinRequirements);
        }
    }

    @Override
    public void onRequirementChange(CheckinRequirementFragment fragment) {
        // assemble receives the working copy and its return value replaces it.
        mCheckinRequirements = fragment.assemble(mCheckinRequirements);
        setRequirements(getAgreement(), mCheckinRequirements);
        // Refreshed after each change so the indicator follows the new requirements.
        invalidatePageIndicator();
    }

    @Override
    public void finish() {
        // Without requirements the result is left unset, so HomeCheckinFragment, which needs
        // RESULT_OK, changes nothing.
        if (mCheckinRequirements != null) {
            // Runs the base class's assembly first; mCheckinRequirements is read only afterwards.
            assembleRequirements();
            // setResult comes before super.finish so that the result is delivered.
            setResult(RESULT_OK, HomeCheckinFragment.createResultData(mCheckinRequirements));
        }
        super.finish();
    }

    @Override
    protected Agreement assembleRequirements(Agreement agreement) {
        // With no current page, the working copy is written unchanged.
        CheckinRequirementFragment fragment = getCurrentFragment();
        if (fragment != null) {
            mCheckinRequirements = fragment.assemble(mCheckinRequirements);
        }
        setRequirements(agreement, mCheckinRequirements);
        return agreement;
    }

    private static void setRequirements(Agreement agreement, CheckinRequirements requirements) {
        // Assigns the rebuilt agreementCheckin to the agreement passed in, so the caller's object
        // holds the change.
        agreement.agreementCheckin = agreement.agreementCheckin.toBuilder()
                .checkinRequirements(requirements)
                .build();
    }
}
