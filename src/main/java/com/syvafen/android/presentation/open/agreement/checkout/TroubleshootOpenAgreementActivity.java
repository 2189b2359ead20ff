/*
 * Hosts TroubleshootCheckoutFragment for one rental. create builds the launching intent through
 * the base activity. bindAgreement attaches the fragment to R.id.content once, and
 * getCurrentFragment returns it to the base class.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment;
import com.syvafen.android.util.LogUtil;

public class TroubleshootOpenAgreementActivity extends AbstractOpenAgreementActivity {

    private static final String TAG = LogUtil.makeLogTag(TroubleshootOpenAgreementActivity.class);

    public static Intent create(Context context, long rentalId) {
        return AbstractOpenAgreementActivity.create(context, TroubleshootOpenAgreementActivity.class, rentalId);
    }

    private AbstractOpenAgreementFragment mFragment;

    @Override
    protected void bindAgreement(OpenAgreement agreement) {
        String tag = TroubleshootCheckoutFragment.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The class name serves as the tag, so a fragment the manager already holds, for example
        // after recreation, is reused instead of being added again.
        mFragment = (AbstractOpenAgreementFragment) fragmentManager.findFragmentByTag(tag);

        if (mFragment == null) {
            // Only the first bind instantiates the fragment and replaces the content container
            // with it.
            mFragment = (AbstractOpenAgreementFragment) Fragment.instantiate(this, tag);
            fragmentManager.beginTransaction()
                    .replace(R.id.content, mFragment, tag)
                    .commit();
        }

        // The content is made visible whether the fragment was found or newly added.
        setContentVisible(true);
    }

    @Override
    public AbstractOpenAgreementFragment getCurrentFragment() {
        return mFragment;
    }
}
