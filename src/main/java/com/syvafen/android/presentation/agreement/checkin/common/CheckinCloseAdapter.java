/*
 * Supplies a one-page flow made of CheckinCloseFragment to the agreement screen through the
 * CheckinCheckoutAdapter contract. A position indexes both the fragment class table and the
 * back-navigation table, so the two arrays must stay the same length. Its lifecycle hooks do
 * nothing, and finish always returns true.
 */
package com.syvafen.android.presentation.agreement.checkin.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.checkin.CheckinCloseFragment;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

public class CheckinCloseAdapter implements CheckinCheckoutAdapter {

    private final Class[] mFragmentClasses;
    private final int[] mPreviousPosition;

    public CheckinCloseAdapter() {
        mFragmentClasses = new Class[] {
                CheckinCloseFragment.class,
        };

        // The only page maps back to itself, so getPreviousPosition(0) returns 0.
        mPreviousPosition = new int[] {
                0,
        };
    }

    @Override
    public int getPreviousPosition(int position) {
        // Any position outside 0 to getCount() - 1 throws ArrayIndexOutOfBoundsException.
        return mPreviousPosition[position];
    }

    @Override
    public Fragment instantiateFragment(Context context, int position) {
        // Creates a new instance from the class name on each call, so each listed class needs a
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
