/*
 * Hosts a single agreement fragment whose class name, theme and save-on-finish flag arrive as
 * intent extras written by createForFragment. When the base activity binds the agreement, it
 * reuses the fragment found under its class-name tag, or instantiates and adds one, and then shows
 * the content. A plain finish assembles an activity result only when the flag and fragment allow
 * it, while saveAndFinish always does. Back presses are let through only if the fragment allows
 * them.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.util.LogUtil;

public class CommonOpenAgreementActivity extends AbstractOpenAgreementActivity {

    private static final String TAG = LogUtil.makeLogTag(CommonOpenAgreementActivity.class);

    private static final String EXTRA_SAVE_ON_FINISH =
            "CommonOpenAgreementActivity.SAVE_ON_FINISH";
    private static final String EXTRA_THEME_RES_ID =
            "CommonOpenAgreementActivity.THEME_RES_ID";
    private static final String EXTRA_FRAGMENT_CLASSNAME =
            "CommonOpenAgreementActivity.FRAGMENT_CLASSNAME";

    private AbstractOpenAgreementFragment mFragment;

    private boolean mSaveOnFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate inflates anything; 0 keeps the manifest
        // theme.
        int themeResId = getIntent().getIntExtra(EXTRA_THEME_RES_ID, 0);
        if (themeResId != 0) {
            setTheme(themeResId);
        }

        super.onCreate(savedInstanceState);
        // An absent extra means the agreement is saved on finish.
        mSaveOnFinish = getIntent().getBooleanExtra(EXTRA_SAVE_ON_FINISH, true);
    }

    @Override
    protected void onActionBarReady(ActionBar actionBar) {
        super.onActionBarReady(actionBar);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Convenience overload that requests saving on finish.
     */
    public static Intent createForFragment(Context context,
            Class<? extends AbstractOpenAgreementFragment> fragment,
            long agreementId,
            int themeId) {
        return createForFragment(context, fragment, agreementId, themeId, true);
    }

    public static Intent createForFragment(Context context,
            Class<? extends AbstractOpenAgreementFragment> fragment,
            long agreementId,
            int themeId,
            boolean saveOnFinish) {
        Intent intent = AbstractOpenAgreementActivity.create(context, CommonOpenAgreementActivity.class, agreementId);
        intent.putExtra(EXTRA_FRAGMENT_CLASSNAME, fragment.getName());
        intent.putExtra(EXTRA_SAVE_ON_FINISH, saveOnFinish);
        intent.putExtra(EXTRA_THEME_RES_ID, themeId);
        return intent;
    }

    @Override
    public void finish() {
        // A plain finish, including back navigation, assembles the activity result only when
        // saveOnFinish was requested and the agreement has been bound.
        if (mSaveOnFinish && mFragment != null) {
            assembleActivityResult();
        }
        super.finish();
    }

    /**
     * Assembles the result whatever the flag and fragment state, then calls super.finish so the
     * conditional in finish is not run again.
     */
    public void saveAndFinish() {
        assembleActivityResult();
        super.finish();
    }

    @Override
    protected void bindAgreement(OpenAgreement agreement) {
        String fragmentClass =
                getIntent().getStringExtra(EXTRA_FRAGMENT_CLASSNAME);
        FragmentManager fm = getSupportFragmentManager();
        // Looking up by the class-name tag reuses a fragment the manager restored after recreation
        // instead of adding a second one.
        mFragment = (AbstractOpenAgreementFragment)
                fm.findFragmentByTag(fragmentClass);
        if (mFragment == null) {
            mFragment = (AbstractOpenAgreementFragment)
                    Fragment.instantiate(this, fragmentClass);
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

    @Override
    public void onBackPressed() {
        // Before a fragment is bound, back behaves normally; afterwards the fragment can block it.
        if (mFragment == null || mFragment.isBackButtonEnabled()) super.onBackPressed();
    }

}
