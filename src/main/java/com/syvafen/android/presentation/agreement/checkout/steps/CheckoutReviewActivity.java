/*
 * Shows one read-only review page for a checkout by giving the shared agreement activity a
 * one-page adapter. create builds the launch intent, and getCheckinCheckoutAdapter supplies the
 * adapter. Every page the adapter makes is a ReviewCheckoutFragment with its sign button hidden,
 * so the checkout can be viewed but not signed here. The adapter never blocks finishing, and its
 * lifecycle hooks do nothing.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

public class CheckoutReviewActivity extends AbstractAgreementActivity {

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public static Intent create(Context context, Agreement agreement) {
        // Uses the shared factory, so the agreement is packed into the intent the same way as for
        // the other agreement activities.
        return AbstractAgreementActivity.create(context, CheckoutReviewActivity.class, agreement);
    }

    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    protected CheckinCheckoutAdapter getCheckinCheckoutAdapter(Agreement agreement) {
        // The agreement argument is ignored; every agreement gets the same one-page adapter.
        return new ReviewCheckoutAdaper();
    }

    // =============================================================================================
    // Inner classes
    // =============================================================================================

    private static class ReviewCheckoutAdaper implements CheckinCheckoutAdapter {

        @Override
        public Fragment instantiateFragment(Context context, int position) {
            final ReviewCheckoutFragment fragment = new ReviewCheckoutFragment();
            // Hiding the sign button on each new instance is what makes this page review-only.
            fragment.hideSignButton();
            return fragment;
        }

        @Override
        public Class getFragmentClass(int position) {
            return ReviewCheckoutFragment.class;
        }

        @Override
        public int getCount() {
            // There is exactly one page, so 0 is the only valid position and there is no earlier
            // page to go back to.
            return 1;
        }

        @Override
        public int getPreviousPosition(int position) {
            return 0;
        }

        @Override
        public boolean finish(AbstractAgreementActivity abstractAgreementActivity, Agreement a) {
            // Returning true lets the activity finish with no check and nothing saved.
            return true;
        }

        @Override
        public void onResume(AbstractAgreementActivity abstractAgreementActivity) {

        }

        @Override
        public void onDestroy(AbstractAgreementActivity abstractAgreementActivity) {

        }
    }
}
