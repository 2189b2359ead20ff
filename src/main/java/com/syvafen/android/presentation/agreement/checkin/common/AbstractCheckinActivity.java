/*
 * Base activity for the check-in screens, which keeps one Agreement and hands it, with its
 * check-in requirements, to the requirement fragments through CheckinRequirementFragment.Callback.
 * onCreate takes the agreement from saved state first and falls back to the launch intent, so
 * edits made through setCheckinRequirements survive recreation. The rental's locale is applied to
 * the resources and title on create and again on every restart. The requirements are cached in a
 * field and also written back into the agreement, so the saved agreement always carries the latest
 * set.
 */
package com.syvafen.android.presentation.agreement.checkin.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.presentation.common.BaseActivity;
import com.raltatia.timber.Timber;

import java.util.Locale;

public abstract class AbstractCheckinActivity extends BaseActivity implements CheckinRequirementFragment.Callback {

    /**
     * The same key names both the launch extra and the saved-state entry, so onCreate can read
     * either source with it.
     */
    protected static final String ARGUMENT_AGREEMENT = "AbstractCheckinActivity:agreement";

    private Agreement mAgreement;
    private CheckinRequirements mCheckinRequirements;

    /**
     * Subclasses pass their own class so the intent opens the concrete screen; the agreement
     * travels as a Parcelable extra, which onCreate reads back.
     */
    protected static Intent createIntent(Activity activity, Class activityClass, Agreement agreement) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(ARGUMENT_AGREEMENT, agreement);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Saved state takes priority because it may hold requirements changed after launch; with
        // neither source present the activity cannot work and throws.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARGUMENT_AGREEMENT)) {
            mAgreement = savedInstanceState.getParcelable(ARGUMENT_AGREEMENT);
        } else if (intent.hasExtra(ARGUMENT_AGREEMENT)) {
            mAgreement = intent.getParcelableExtra(ARGUMENT_AGREEMENT);
        } else {
            throw new IllegalStateException("No agreement found.");
        }

        // The agreement must be resolved before this call, since the locale is read from its
        // rental.
        setLocale(mAgreement);
        // agreementCheckin must be non-null here, or this dereference throws a
        // NullPointerException.
        mCheckinRequirements = mAgreement.agreementCheckin.checkinRequirements;

        Timber.i("show_activity %s.", this.getClass().getSimpleName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-applies the rental locale each time the activity returns from the stopped state, not
        // only on first creation.
        setLocale(mAgreement);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current agreement, including requirements set through setCheckinRequirements,
        // which onCreate prefers on recreation.
        outState.putParcelable(ARGUMENT_AGREEMENT, mAgreement);

        super.onSaveInstanceState(outState);
    }

    /**
     * Updates both the cached field and the agreement's nested copy, so getCheckinRequirements and
     * the agreement saved in onSaveInstanceState agree.
     */
    public void setCheckinRequirements(CheckinRequirements checkinRequirements) {
        mCheckinRequirements = checkinRequirements;

        mAgreement.agreementCheckin.checkinRequirements = checkinRequirements;
    }

    /**
     * A null locale string leaves the configuration and title unchanged. Otherwise the base
     * context's resources are switched to the locale, the title is reloaded from this activity's
     * label resource so it appears in that language, and onConfigurationChanged is called with the
     * updated configuration.
     */
    private void setLocale(Agreement agreement) {
        String localeStr = agreement.rental.locale;

        if (localeStr == null) {
            return;
        }

        // Apply the rental's locale to the resources and refresh the title accordingly
        Locale locale = LanguageUtils.forLanguageTag(localeStr);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, null);

        try {
            // If the activity info lookup or string load throws, the stack trace is printed and
            // the title stays as it was; the configuration change still goes ahead.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            setTitle(getBaseContext().getResources().getString(info.labelRes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        onConfigurationChanged(configuration);
    }

    @Override
    public Agreement getAgreement() {
        return mAgreement;
    }

    @Override
    public CheckinRequirements getCheckinRequirements() {
        return mCheckinRequirements;
    }

}
