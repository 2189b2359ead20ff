/*
 * Runs the checkout checklist as three steps in order: exterior inspection, mileage, then gas
 * level. Each step is a CheckoutRequirementFragment tied to one requirement object in the
 * agreement's checkout. bind caches the agreement's AgreementCheckout in mAgreementCheckout, and
 * that object is exposed to the steps through getAgreementCheckout. assembleRequirements replaces
 * it with the current fragment's assemble result and attaches it to the agreement. On finish, the
 * assembled checkout is handed back to the caller as the activity result.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;
import com.syvafen.android.presentation.agreement.checkout.HomeCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutRequirementFragment;
import com.syvafen.android.presentation.agreement.common.AbstractCheckStepsActivity;
import com.google.android.material.appbar.AppBarLayout;

public class CheckoutStepsActivity extends AbstractCheckStepsActivity<CheckoutRequirementFragment>
        implements CheckoutRequirementFragment.Callback {
    // =============================================================================================
    // Attributes
    // =============================================================================================

    private AgreementCheckout mAgreementCheckout;

    /**
     * Set in onCreate; requestScrollToBottom uses it to collapse the app bar when a step asks to
     * scroll down.
     */
    protected AppBarLayout mAppBarLayout;

    // =============================================================================================
    // Static
    // =============================================================================================

    public static Intent createIntent(Activity activity, Agreement agreement, int initialStep) {
        return AbstractCheckStepsActivity.createIntent(activity, CheckoutStepsActivity.class, agreement, initialStep);
    }

    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    public SparseArray<CheckStep> getCheckSteps(Agreement agreement) {
        // Keys 0 to 2 fix the step order. Each CheckStep pairs a fragment class with a title,
        // instructions, an illustration and the requirement object that step edits.
        final SparseArray<CheckStep> steps = new SparseArray<>();
        // Dereferences agreementCheckout directly, so an agreement without a checkout throws a
        // NullPointerException here.
        final CheckoutRequirements requirements = agreement.agreementCheckout.checkoutRequirements;

        /*
         * Checklist steps specific to checkout
         */

        steps.put(0, new CheckStep(ExteriorInspectionCheckoutFragment.class,
                R.string.checkout_exterior_inspection_check_title,
                R.string.checkout_exterior_inspection_check_instructions,
                R.drawable.il_cobalt_character_inspecting_car,
                requirements.exteriorInspectionCheckoutRequirement));

        // The mileage and gas steps reuse the check-in title and instruction strings, while the
        // exterior step has its own.
        steps.put(1, new CheckStep(MileageCheckoutFragment.class, R.string.checkin_mileage_check_title,
                R.string.checkin_mileage_check_instructions, R.drawable.il_cobalt_mileage,
                requirements.mileageCheckoutRequirement));

        steps.put(2, new CheckStep(GasLevelCheckoutFragment.class, R.string.checkin_gas_level_check_title,
                R.string.checkin_gas_level_check_instructions, R.drawable.il_cobalt_fuel_pump,
                requirements.gasCheckoutRequirements));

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
        // Caches the checkout so that finish, assembleRequirements and the steps all work on the
        // same object.
        mAgreementCheckout = agreement.agreementCheckout;
    }

    @Override
    public Agreement getAgreement() {
        return super.getAgreement();
    }

    @Override
    public void finish() {

        // A result is set only once bind has supplied a checkout; before that, the activity
        // finishes without setting RESULT_OK.
        if (mAgreementCheckout != null) {
            // Gathers the edits before the checkout is packed into the result, so input on the
            // visible step is included.
            assembleRequirements();
            setResult(RESULT_OK, HomeCheckoutFragment.createResultData(mAgreementCheckout));
        }

        super.finish();
    }

    @Override
    protected Agreement assembleRequirements(Agreement agreement) {
        // Only the step currently shown is asked to assemble. If no fragment is current, the
        // cached checkout is attached unchanged.
        CheckoutRequirementFragment fragment = getCurrentFragment();
        if (fragment != null) {
            mAgreementCheckout = fragment.assemble(mAgreementCheckout);
        }
        // Mutates the agreement that was passed in and returns that same object.
        agreement.agreementCheckout = mAgreementCheckout;
        return agreement;
    }

    @Override
    public void requestScrollToBottom() {
        // Collapses the app bar with animation so more of the step's content fits on screen.
        mAppBarLayout.setExpanded(false, true);
    }

    @Override
    public AgreementCheckout getAgreementCheckout() {
        return mAgreementCheckout;
    }
}
