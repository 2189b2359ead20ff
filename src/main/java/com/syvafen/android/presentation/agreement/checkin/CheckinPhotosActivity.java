/*
 * Hosts an agreement handed in the intent with an adapter of exactly one page, a
 * PhotosCheckinFragment. The position passed to the adapter is never read, and going back from any
 * position returns 0.
 */
package com.syvafen.android.presentation.agreement.checkin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.checkin.photos.PhotosCheckinFragment;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;

/**
 * The photos taken at check-in (licence, walk-around), read-only: a single PhotosCheckinFragment.
 */
public class CheckinPhotosActivity extends AbstractAgreementActivity {

    /**
     * Unlike AgreementActivity, which is given a rental id and loads the agreement itself, this is
     * handed the whole agreement.
     */
    public static Intent create(Context context, Agreement agreement) {
        return AbstractAgreementActivity.create(context, CheckinPhotosActivity.class, agreement);
    }

    @Override
    protected CheckinCheckoutAdapter getCheckinCheckoutAdapter(Agreement agreement) {
        // A new anonymous adapter on each call; it holds no fields, so every instance behaves the
        // same.
        return new CheckinCheckoutAdapter() {
            @Override
            public int getCount() {
                // One page only: instantiateFragment and getFragmentClass ignore the position they
                // are given.
                return 1;
            }

            @Override
            public void onResume(AbstractAgreementActivity activity) {

            }

            @Override
            public void onDestroy(AbstractAgreementActivity activity) {

            }

            @Override
            public Fragment instantiateFragment(Context context, int position) {
                return new PhotosCheckinFragment();
            }

            @Override
            public int getPreviousPosition(int currentPosition) {
                // Going back from the only page stays at position 0.
                return 0;
            }

            @Override
            public boolean finish(AbstractAgreementActivity activity, Agreement agreement) {
                // Returns true without reading the agreement it is given.
                return true;
            }

            @Override
            public Class getFragmentClass(int position) {
                return PhotosCheckinFragment.class;
            }
        };
    }
}
