/*
 * Reads the check-in requirements of the agreement the host holds and shows one row per
 * requirement, ticked when valid. A tap on a row opens CheckinStepsActivity or
 * AdditionalDriverListActivity for a result. Returned requirements are written into a rebuilt
 * agreementCheckin, saved through the host and bound again. bind(Agreement) sets mAgreement, which
 * the result and click handlers then use. The next button appears only when every requested check
 * is valid.
 */
package com.syvafen.android.presentation.agreement.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import com.syvafen.android.view.CheckedTextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinStepsActivity;
import com.syvafen.android.presentation.agreement.checkin.steps.driver.AdditionalDriverListActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ValidableUtils;

import butterknife.ButterKnife;

/**
 * First page of the mobile check-in: the list of checks (credit card, licence, walk-around,
 * mileage, fuel level, additional drivers), each ticked once valid. A row opens its check; the next
 * button shows once every check is valid.
 */
public class HomeCheckinFragment extends AgreementFragment {

    /**
     * Both editors use this one request code, so a result from either is handled the same way.
     */
    private static final int REQUEST_EDIT_CHECKS = 1;

    /**
     * Kept private; createResultData writes under it, so the steps activity and onActivityResult
     * always use the same key.
     */
    private static final String EXTRA_REQUIREMENTS = "HomeCheckinFragment:requirements";

    /**
     * Summary row id -> step index opened in CheckinStepsActivity.
     */
    private final SparseIntArray mStepsMap = new SparseIntArray();

    /**
     * Set by bind(Agreement), then changed in place when edited requirements come back.
     */
    private Agreement mAgreement;

    /**
     * The direct children of this group are the rows that receive onCheckClick.
     */
    ViewGroup mSummaryContent;
    CheckedTextView mCreditCardCheckView;
    CheckedTextView mLicenceCheckView;
    CheckedTextView mWalkaroundCheckView;
    CheckedTextView mMileageCheckView;
    CheckedTextView mGasLevelCheckView;
    CheckedTextView mAdditionalDriversCheckView;
    View mInstructionView;
    View mNextButton;

    /**
     * The additional-drivers row has no entry here because onCheckClick handles it before looking
     * up a step.
     */
    public HomeCheckinFragment() {
        mStepsMap.append(R.id.credit_card_check, CheckinStepsActivity.STEP_CREDIT_CARD);
        mStepsMap.append(R.id.licence_expiry_check, CheckinStepsActivity.STEP_LICENSE);
        mStepsMap.append(R.id.walk_around_check, CheckinStepsActivity.STEP_WALKAROUND);
        mStepsMap.append(R.id.mileage_check, CheckinStepsActivity.STEP_MILEAGE);
        mStepsMap.append(R.id.gas_level_check, CheckinStepsActivity.STEP_GAS_LEVEL);
    }

    /**
     * The result the check-in steps return: their requirements, under the key onActivityResult reads.
     */
    public static Intent createResultData(CheckinRequirements checkinRequirements) {
        Intent data = new Intent();
        data.putExtra(EXTRA_REQUIREMENTS, checkinRequirements);
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_home, container, false);
        ButterKnife.bind(this, view);
        // Every row gets the same listener; onCheckClick tells them apart by view id.
        for (int i = 0; i < mSummaryContent.getChildCount(); i++) {
            mSummaryContent.getChildAt(i).setOnClickListener(this::onCheckClick);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Called because AgreementFragment.onCreate sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.activity_agreement, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so coming back from a check editor reports the recap again.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/steps_recap", getAgreement().rentalId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, another request code or missing data leaves the agreement untouched.
        if (REQUEST_EDIT_CHECKS == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            CheckinRequirements requirements = data.getParcelableExtra(EXTRA_REQUIREMENTS);
            // agreementCheckin is rebuilt through its builder with the new requirements, and the
            // same Agreement object is then saved through the host.
            mAgreement.agreementCheckin = mAgreement.agreementCheckin.toBuilder()
                    .checkinRequirements(requirements)
                    .build();
            saveAgreement(mAgreement);
            // Refreshes only the rows; mAgreement already holds the new requirements.
            bind(requirements);
        }
    }

    @Override
    public void bind(Agreement agreement) {
        mAgreement = agreement;
        bind(agreement.agreementCheckin.getCheckinRequirements());
    }

    private void bind(CheckinRequirements requirements) {
        // A check the agreement does not ask for is hidden.
        bindCheck(mCreditCardCheckView, requirements.getCreditCardCheckinRequirement());
        bindCheck(mLicenceCheckView, requirements.getLicenseCheckinRequirement());
        bindCheck(mWalkaroundCheckView, requirements.getWalkaroundInspectionCheckinRequirement());
        bindCheck(mMileageCheckView, requirements.getMileageCheckinRequirement());
        bindCheck(mGasLevelCheckView, requirements.getGasCheckinRequirements());
        // A null driver list means no additional drivers are asked for: the row is hidden and
        // counts as valid. Otherwise ValidableUtils judges the list's entries and decides the
        // tick.
        boolean driversValid = requirements.getAdditionalDriverCheckinRequirements() == null
                || ValidableUtils.isValidNullable(requirements.getAdditionalDriverCheckinRequirements().toArray());
        mAdditionalDriversCheckView.setVisibility(requirements.getAdditionalDriverCheckinRequirements() == null ? View.GONE : View.VISIBLE);
        mAdditionalDriversCheckView.setChecked(driversValid);

        // Every check the agreement asks for must be valid before the review (the signature comes after).
        boolean valid = driversValid && ValidableUtils.isValidNullable(
                requirements.getCreditCardCheckinRequirement(),
                requirements.getLicenseCheckinRequirement(),
                requirements.getWalkaroundInspectionCheckinRequirement(),
                requirements.getMileageCheckinRequirement(),
                requirements.getGasCheckinRequirements());
        // The instruction and the next button exclude each other: exactly one is visible.
        mInstructionView.setVisibility(valid ? View.GONE : View.VISIBLE);
        mNextButton.setVisibility(valid ? View.VISIBLE : View.GONE);
    }

    private static void bindCheck(CheckedTextView view, com.syvafen.android.data.model.agreement.Validable requirement) {
        // A null requirement hides its row and leaves it unticked.
        view.setVisibility(requirement == null ? View.GONE : View.VISIBLE);
        view.setChecked(requirement != null && requirement.isValid());
    }

    private void onCheckClick(View view) {
        if (view.getId() == R.id.additional_drivers_check) {
            startActivityForResult(AdditionalDriverListActivity.createIntent(requireActivity(), mAgreement),
                    REQUEST_EDIT_CHECKS);
            return;
        }
        // An id missing from mStepsMap falls back to the credit-card step (0).
        int step = mStepsMap.get(view.getId(), CheckinStepsActivity.STEP_CREDIT_CARD);
        startActivityForResult(CheckinStepsActivity.createIntent(requireActivity(), mAgreement, step),
                REQUEST_EDIT_CHECKS);
    }

    public void onNextClick() {
        // Leaves the choice of the following page to the host.
        dispatchMoveNext();
    }
}
