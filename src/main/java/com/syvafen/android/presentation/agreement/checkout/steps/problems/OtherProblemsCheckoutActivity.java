/*
 * Lets the user edit the free-text "other problems" of a check-out and hands the updated checkout
 * back to its caller as the activity result. The agreement arrives as a parcelable extra from
 * createIntent, or from the saved state after recreation, under the same key. onCreate reuses or
 * adds an OtherProblemsCheckoutFragment, fills it from the agreement's checkout and wires the next
 * button. On that tap, onSaveClick has the fragment write its text into the checkout, sets
 * RESULT_OK with the data from HomeCheckoutFragment.createResultData, and finishes.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.problems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.checkout.HomeCheckoutFragment;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.util.AnalyticsUtils;

/**
 * Check-out page for "other problems": the text is returned to the check-out summary
 * ({@link HomeCheckoutFragment}) as its result, with the agreement's checkout updated.
 */
public class OtherProblemsCheckoutActivity extends BaseActivity {

    private static final String EXTRA_AGREEMENT = "OtherProblemsCheckoutActivity.AGREEMENT";

    private Agreement mAgreement;
    private OtherProblemsCheckoutFragment mFragment;

    public static Intent createIntent(Activity activity, Agreement agreement) {
        return new Intent(activity, OtherProblemsCheckoutActivity.class).putExtra(EXTRA_AGREEMENT, agreement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_other_problems);
        // The saved state takes priority over the intent because onSaveInstanceState writes the
        // held agreement under the same key.
        mAgreement = savedInstanceState != null
                ? savedInstanceState.getParcelable(EXTRA_AGREEMENT)
                : getIntent().getParcelableExtra(EXTRA_AGREEMENT);

        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is created only when none is found.
        mFragment = (OtherProblemsCheckoutFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (mFragment == null) {
            mFragment = new OtherProblemsCheckoutFragment();
            // commitNow attaches the fragment synchronously, before bind is called on it below.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, mFragment).commitNow();
        }
        // bind leaves a non-empty field alone, so text restored with the fragment is not
        // overwritten by the stored value.
        mFragment.bind(mAgreement.agreementCheckout);

        findViewById(R.id.check_next).setOnClickListener(v -> onSaveClick());
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/other_problems", mAgreement.rentalId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_AGREEMENT, mAgreement);
    }

    private void onSaveClick() {
        // assemble changes the given checkout in place and returns it, so mAgreement and the
        // result both carry the new text.
        mAgreement.agreementCheckout = mFragment.assemble(mAgreement.agreementCheckout);
        setResult(RESULT_OK, HomeCheckoutFragment.createResultData(mAgreement.agreementCheckout));
        finish();
    }
}
