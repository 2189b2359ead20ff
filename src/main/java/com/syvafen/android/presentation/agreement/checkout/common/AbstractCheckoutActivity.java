/*
 * Base screen for the checkout flow. It reads an Agreement from its launch Intent and keeps the
 * agreement's checkout in step with the copy saved across recreation. It also forces the
 * activity's resources and title into the rental's locale. It acts as the Callback for
 * CheckoutRequirementFragment, so fragments read the agreement and checkout from here. Subclasses
 * replace the checkout through setAgreementCheckout, which also writes it onto the agreement.
 */
package com.syvafen.android.presentation.agreement.checkout.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.presentation.common.BaseActivity;
import com.raltatia.timber.Timber;

import java.util.Locale;

public abstract class AbstractCheckoutActivity extends BaseActivity
        implements CheckoutRequirementFragment.Callback {
    private static final String EXTRA_AGREEMENT = "AbstractCheckoutActivity:agreement";
    private static final String EXTRA_REQUIREMENTS = "AbstractCheckoutActivity:requirements";

    private Agreement mAgreement;
    private AgreementCheckout mAgreementCheckout;

    protected static Intent createIntent(final Activity activity,
                                         final Class activityClass,
                                         final Agreement agreement) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(EXTRA_AGREEMENT, agreement);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The agreement always comes from the launch Intent, even on recreation, so the checkout
        // it carries reflects launch time only.
        mAgreement = getIntent().getParcelableExtra(EXTRA_AGREEMENT);

        // First launch takes the checkout from the agreement. On recreation the saved checkout
        // wins and is copied back onto the agreement, so edits made before, say, a rotation are
        // not replaced by the Intent's original. Saved state that lacks the key ends in
        // IllegalStateException.
        if (savedInstanceState == null) {
            mAgreementCheckout = mAgreement.agreementCheckout;
        } else if (savedInstanceState.containsKey(EXTRA_REQUIREMENTS)) {
            mAgreementCheckout = savedInstanceState.getParcelable(EXTRA_REQUIREMENTS);
            mAgreement.agreementCheckout = mAgreementCheckout;
        } else {
            throw new IllegalStateException("No agreement found.");
        }

        setLocale(mAgreement);

        Timber.i("show_activity %s.", getClass().getSimpleName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reapplies the rental's locale when the stopped activity comes back, because onCreate
        // does not run again in that case.
        setLocale(mAgreement);
    }

    @Override
    protected void onActionBarReady(ActionBar actionBar) {
        super.onActionBarReady(actionBar);

        actionBar.setSubtitle("#" + mAgreement.rentalId);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved here so onCreate can restore the possibly modified checkout instead of the
        // Intent's copy.
        outState.putParcelable(EXTRA_REQUIREMENTS, mAgreementCheckout);
    }

    /**
     * Keeps the field and the agreement's own reference pointing at the same checkout, which
     * getAgreementCheckout and getAgreement both hand to fragments.
     */
    protected void setAgreementCheckout(final AgreementCheckout agreementCheckout) {
        mAgreementCheckout = agreementCheckout;
        mAgreement.agreementCheckout = agreementCheckout;
    }

    /**
     * Returns early when the rental has no locale tag. Otherwise it sets the tag's Locale on the
     * configuration, pushes it into the base context's resources, and reloads the title from this
     * activity's manifest label in that language. It then passes the configuration to
     * onConfigurationChanged. A failed label lookup is only logged and does not stop that last
     * step.
     */
    private void setLocale(final Agreement agreement) {
        if (agreement.rental.locale == null) {
            return;
        }

        Locale locale = LanguageUtils.forLanguageTag(agreement.rental.locale);

        Configuration config = getResources().getConfiguration();

        config.locale = locale;

        Resources resources = getBaseContext().getResources();
        resources.updateConfiguration(config, null);

        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    0);
            setTitle(getBaseContext().getResources().getString(activityInfo.labelRes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        onConfigurationChanged(config);
    }

    @Override
    public Agreement getAgreement() {
        return mAgreement;
    }

    @Override
    public AgreementCheckout getAgreementCheckout() {
        return mAgreementCheckout;
    }

    /**
     * Fulfils the Callback contract; scroll requests from fragments have no effect here unless a
     * subclass overrides this.
     */
    @Override
    public void requestScrollToBottom() {
        // do nothing
    }
}
