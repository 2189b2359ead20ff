/*
 * Supplies a five-page check-in flow to the agreement screen: home, home review, review, signature
 * and completion. Two parallel arrays indexed by position hold the fragment class and the position
 * that back navigation leads to, so adding or reordering a page means editing both arrays in step.
 * Fragments are created from the class name on demand, and the lifecycle hooks do nothing. finish
 * always returns true.
 */
package com.syvafen.android.presentation.agreement.checkin.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.checkin.HomeCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.steps.CompleteCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.steps.ReviewCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.steps.ReviewHomeCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.steps.SignatureCheckinFragment;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

public class CheckinOpenAdapter implements CheckinCheckoutAdapter {

    private final Class[] mFragmentClasses;
    private final int[] mPreviousPosition;

    public CheckinOpenAdapter() {
        mFragmentClasses = new Class[] {
                HomeCheckinFragment.class,
                ReviewHomeCheckinFragment.class,
                ReviewCheckinFragment.class,
                SignatureCheckinFragment.class,
                CompleteCheckinFragment.class,
        };
        // Read by position: pages 0, 1 and 2 map to 0, the signature page at 3 maps to the review
        // page at 2, and the completion page at 4 maps to -1. For example, getPreviousPosition(3)
        // returns 2.
        mPreviousPosition = new int[] {
                0, 0, 0, 2, -1
        };
    }

    @Override
    public int getPreviousPosition(int position) {
        // Any position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return mPreviousPosition[position];
    }

    @Override
    public Fragment instantiateFragment(Context context, int position) {
        // Each call builds a fresh fragment from the class name, so every listed class needs a
        // public no-argument constructor.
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
    public void onResume(AbstractAgreementActivity activity) {

    }

    @Override
    public boolean finish(AbstractAgreementActivity activity, Agreement agreement) {
        return true;
    }

    @Override
    public void onDestroy(AbstractAgreementActivity activity) {

    }
}
