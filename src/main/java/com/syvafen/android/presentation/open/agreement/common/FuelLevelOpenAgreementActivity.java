/*
 * Hosts a single agreement fragment named by class in an intent extra. It has no theme or
 * save-on-finish options. When the agreement binds, the fragment is reused under its class-name
 * tag or instantiated and added, and the content is then shown.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.util.LogUtil;

public class FuelLevelOpenAgreementActivity extends AbstractOpenAgreementActivity {

    private static final String TAG = LogUtil.makeLogTag(FuelLevelOpenAgreementActivity.class);

    private static final String EXTRA_FRAGMENT_CLASSNAME =
            "FuelLevelOpenAgreementActivity.FRAGMENT_CLASSNAME";

    private AbstractOpenAgreementFragment mFragment;

    /**
     * The fragment class travels by name, since intent extras only carry the string that
     * Fragment.instantiate later resolves.
     */
    public static Intent createForFragment(Context context,
            Class<? extends AbstractOpenAgreementFragment> fragment,
            long agreementId) {
        Intent intent = AbstractOpenAgreementActivity.create(context, FuelLevelOpenAgreementActivity.class, agreementId);
        intent.putExtra(EXTRA_FRAGMENT_CLASSNAME, fragment.getName());
        return intent;
    }

    @Override
    protected void bindAgreement(OpenAgreement agreement) {
        Intent intent = getIntent();
        String fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT_CLASSNAME);
        FragmentManager fm = getSupportFragmentManager();
        // The class-name tag finds a fragment restored by the fragment manager, so rebinding does
        // not add a duplicate.
        mFragment = (AbstractOpenAgreementFragment)
                fm.findFragmentByTag(fragmentClass);
        if (mFragment == null) {
            mFragment = (AbstractOpenAgreementFragment)
                    Fragment.instantiate(this, fragmentClass);
            // Allowing state loss lets the agreement bind after the activity saves its state;
            // a recreated activity adds the fragment again when it binds.
            fm.beginTransaction()
                    .replace(R.id.agreement_container, mFragment, fragmentClass)
                    .commitAllowingStateLoss();
        }
        setContentVisible(true);
    }

    @Override
    public AbstractOpenAgreementFragment getCurrentFragment() {
        return mFragment;
    }

}
