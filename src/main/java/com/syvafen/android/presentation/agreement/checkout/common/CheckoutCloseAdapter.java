/*
 * Describes a one-step flow holding only ReviewAgreementFragment for the agreement activity.
 * Position 0 is the only valid index and its previous position is itself. finish always lets the
 * activity proceed, and the resume and destroy hooks do nothing.
 */
package com.syvafen.android.presentation.agreement.checkout.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.checkout.steps.ReviewAgreementFragment;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

public class CheckoutCloseAdapter implements CheckinCheckoutAdapter {
    private final Class[] mFragmentClasses = {ReviewAgreementFragment.class};
    /**
     * Index-aligned with mFragmentClasses; going back from position 0 stays at 0.
     */
    private final int[] mPreviousPosition = {0};

    @Override
    public int getPreviousPosition(final int position) {
        return mPreviousPosition[position];
    }

    @Override
    public Fragment instantiateFragment(final Context context, final int position) {
        // Creates a new fragment by class name on each call.
        return Fragment.instantiate(context, mFragmentClasses[position].getName());
    }

    @Override
    public int getCount() {
        return mFragmentClasses.length;
    }

    @Override
    public Class getFragmentClass(final int position) {
        return mFragmentClasses[position];
    }

    @Override
    public boolean finish(final AbstractAgreementActivity activity, final Agreement agreement) {
        // continue
        return true;
    }

    @Override
    public void onResume(AbstractAgreementActivity activity) {
        // do nothing
    }

    @Override
    public void onDestroy(AbstractAgreementActivity activity) {
        // do nothing
    }
}
