/*
 * Opens an agreement handed in the intent, using an adapter with one page. That page is a
 * ReviewCheckinFragment whose sign button is hidden before it is returned. The adapter has no
 * fields and empty lifecycle hooks, so a new instance is created on each call.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

/**
 * Read-only review of the check-in: a single page showing ReviewCheckinFragment with its sign
 * button hidden.
 */
public class CheckinReviewActivity extends AbstractAgreementActivity {

    /**
     * Takes the agreement itself rather than a rental id.
     */
    public static Intent create(Context context, Agreement agreement) {
        return AbstractAgreementActivity.create(context, CheckinReviewActivity.class, agreement);
    }

    @Override
    protected CheckinCheckoutAdapter getCheckinCheckoutAdapter(Agreement agreement) {
        return new ReviewCheckinAdapter();
    }

    /**
     * Static nested, so it keeps no reference to the activity.
     */
    private static class ReviewCheckinAdapter implements CheckinCheckoutAdapter {

        @Override
        public Fragment instantiateFragment(Context context, int position) {
            final ReviewCheckinFragment fragment = new ReviewCheckinFragment();
            // Called on the new fragment before it is returned, so every page this adapter creates
            // lacks the sign button.
            fragment.hideSignButton();
            return fragment;
        }

        @Override
        public Class getFragmentClass(int position) {
            return ReviewCheckinFragment.class;
        }

        @Override
        public int getCount() {
            // One page only; the position given to the other methods is ignored.
            return 1;
        }

        @Override
        public int getPreviousPosition(int position) {
            // Going back from the only page stays at position 0.
            return 0;
        }

        @Override
        public boolean finish(AbstractAgreementActivity activity, Agreement agreement) {
            return true;
        }

        @Override
        public void onResume(AbstractAgreementActivity activity) {

        }

        @Override
        public void onDestroy(AbstractAgreementActivity activity) {

        }
    }
}
