/*
 * Hosts the fragment that edits one additional driver's license photos and returns the updated
 * check-in requirements to its caller as an activity result. The driver's index travels in the
 * intent. When the index falls inside the requirements' driver list, that driver is handed to the
 * fragment through getAdditionalDriverCheckinRequirement and the title shows its position counted
 * from 1. Otherwise the field stays null and the fragment builds a new driver. Saving and deleting
 * both pack the requirements with AdditionalDriverListActivity.createResultData, set RESULT_OK and
 * finish.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.presentation.agreement.checkin.common.AbstractCheckinActivity;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;

import java.util.List;

public class AdditionalDriverActivity extends AbstractCheckinActivity implements AdditionalDriverFragment.Callback {

    private AdditionalDriverCheckinRequirement mAdditionalDriverCheckinRequirement;

    /**
     * driverPosition is the index of an existing driver in the requirements list; onCreate reads
     * it back under the same extra key.
     */
    public static Intent createIntent(final Activity activity, final Agreement agreement, final int driverPosition) {
        Intent intent = AbstractCheckinActivity.createIntent(activity, AdditionalDriverActivity.class, agreement);
        intent.putExtra("AbstractCheckinActivity.ADDITIONAL_DRIVER_POSITION", driverPosition);

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        // A missing extra gives -1, which fails the range check below and so means a new driver.
        int driverPosition = getIntent().getIntExtra("AbstractCheckinActivity.ADDITIONAL_DRIVER_POSITION", -1);

        CheckinRequirements requirements = getCheckinRequirements();
        List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements = requirements.additionalDriverCheckinRequirements;
        // Any out-of-range index leaves the field null. For example, position 2 with a two-driver
        // list fails because 2 is not below 2.
        if (additionalDriverCheckinRequirements != null && driverPosition >= 0 && driverPosition < additionalDriverCheckinRequirements.size()) {
            mAdditionalDriverCheckinRequirement = additionalDriverCheckinRequirements.get(driverPosition);

            // Shown counting from 1, so index 0 appears as driver 1.
            getSupportActionBar().setTitle(getString(R.string.checkin_additional_drivers_check_additional_driver_cell_title, driverPosition + 1));
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so no second copy is stacked.
        if (null == savedInstanceState) {
            AdditionalDriverFragment fragment = new AdditionalDriverFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "AdditionalDriverFragment").commit();
        }
    }

    @Override
    public void requestReloadAgreement() {
        // Do nothing, no reload agreement.
    }

    @Override
    public void saveDriver(final AdditionalDriverFragment fragment) {
        // The fragment appends its driver to the list unless the list already contains it, then
        // the whole requirements object is returned.
        CheckinRequirements requirements = fragment.assemble(getCheckinRequirements());
        Intent resultData = AdditionalDriverListActivity.createResultData(requirements);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void deleteDriver() {
        CheckinRequirements requirements = getCheckinRequirements();
        List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements = requirements.additionalDriverCheckinRequirements;
        // The driver being edited is taken out of the list by equals, and only when the list
        // exists.
        if (additionalDriverCheckinRequirements != null) {
            additionalDriverCheckinRequirements.remove(mAdditionalDriverCheckinRequirement);
        }

        requirements.additionalDriverCheckinRequirements = additionalDriverCheckinRequirements;

        Intent resultData = AdditionalDriverListActivity.createResultData(requirements);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onRequirementChange(final CheckinRequirementFragment fragment) {
        // Do nothing.
    }

    @Override
    public AdditionalDriverCheckinRequirement getAdditionalDriverCheckinRequirement() {
        return mAdditionalDriverCheckinRequirement;
    }

}
