/*
 * Shows the checkout summary, with three checked rows for exterior inspection, mileage and gas
 * level, each reflecting whether its requirement is valid. The screen shows either the
 * instructions or the next button, depending on isValidForReview. Tapping a summary row opens
 * CheckoutStepsActivity at that row's step, or OtherProblemsCheckoutActivity for the
 * other-problems row. Their results carry an AgreementCheckout, which is stored on the agreement,
 * saved and rebound. bind(Agreement) must come after the views exist and before any click or
 * result, since those use mAgreement.
 */
package com.syvafen.android.presentation.agreement.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.presentation.agreement.checkin.CheckinPhotosActivity;
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinReviewActivity;
import com.syvafen.android.presentation.agreement.checkout.steps.CheckoutStepsActivity;
import com.syvafen.android.presentation.agreement.checkout.steps.problems.OtherProblemsCheckoutActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.view.CheckedTextView;

public class HomeCheckoutFragment extends AgreementFragment {

  private static final int REQUEST_EDIT_CHECKS = 1;

  private static final int REQUEST_OTHER_PROBLEMS = 2;

  private static final String EXTRA_REQUIREMENTS =
      "HomeCheckoutFragment:requirements";

  /**
   * Maps row view ids to step indexes. SparseIntArray.get yields 0 for an unmapped id, so an
   * unmapped row other than check_other opens step 0.
   */
  private final SparseIntArray mStepsMap = new SparseIntArray();

  private Agreement mAgreement;

  protected ViewGroup mSummaryContent;
  protected CheckedTextView mExteriorInspectionCheckView;
  protected CheckedTextView mMileageCheckView;
  protected CheckedTextView mGasLevelCheckView;
  protected View mInstructionView;
  protected View mNextButton;

  public HomeCheckoutFragment() {
    // Populate steps map
    mStepsMap.append(R.id.check_exterior_inspection, 0);
    mStepsMap.append(R.id.check_mileage, 1);
    mStepsMap.append(R.id.check_gas_level, 2);
  }

  /**
   * Uses the same private key that onActivityResult reads, so result intents have to be built
   * through this method.
   */
  public static Intent createResultData(AgreementCheckout agreementCheckout) {
    Intent data = new Intent();
    data.putExtra(EXTRA_REQUIREMENTS, agreementCheckout);
    return data;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {

    final View v = inflater.inflate(R.layout.fragment_checkout_home, container, false);
    mSummaryContent = (ViewGroup) v.findViewById(R.id.check_summary_content);
    mExteriorInspectionCheckView = (CheckedTextView) v.findViewById(R.id.check_exterior_inspection);
    mMileageCheckView = (CheckedTextView) v.findViewById(R.id.check_mileage);
    mGasLevelCheckView = (CheckedTextView) v.findViewById(R.id.check_gas_level);
    mInstructionView = v.findViewById(R.id.checkin_instructions);
    mNextButton = v.findViewById(R.id.check_next);

    // This must run after mSummaryContent is assigned, because it walks that view's children.
    setupCheck();

    v.findViewById(R.id.checkout_see_checkin).setOnClickListener(
        (view) -> onSeeCheckinClick());

    v.findViewById(R.id.checkout_see_photos).setOnClickListener(
        (view) -> onSeePhotosClick());

    mNextButton.setOnClickListener((view) -> onNextClick());

    return v;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The data null check guards the extra lookup, since a result can come back OK without an
    // intent.
    if ((REQUEST_EDIT_CHECKS == requestCode || REQUEST_OTHER_PROBLEMS == requestCode)
        && Activity.RESULT_OK == resultCode && data != null) {

      AgreementCheckout agreementCheckout =
          data.getParcelableExtra(EXTRA_REQUIREMENTS);

      // The checkout is stored and saved before rebinding, so the persisted agreement and the
      // checkmarks match.
      mAgreement.agreementCheckout = agreementCheckout;
      saveAgreement(mAgreement);

      bind(agreementCheckout.checkoutRequirements);
    }
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.activity_agreement, menu);
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/steps_recap", getAgreement().rentalId);
  }

  public void onSeeCheckinClick() {
    startActivity(CheckinReviewActivity.create(getActivity(), mAgreement));
  }

  public void onSeePhotosClick() {
    startActivity(CheckinPhotosActivity.create(getActivity(), mAgreement));
  }

  public void onNextClick() {
    dispatchMoveNext();
  }

  private void setupCheck() {
    // Populate list clickable parts from several widgets.
    int childCount = mSummaryContent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = mSummaryContent.getChildAt(i);

      view.setOnClickListener(mOnCheckClickListener);
    }
  }

  @Override
  public void bind(Agreement agreement) {
    mAgreement = agreement;

    AgreementCheckout agreementCheckout = agreement.agreementCheckout;
    bind(agreementCheckout.checkoutRequirements);
    
    // On the first display the exterior inspection step opens by itself. isShown is set and saved
    // first, so a later bind does not open it again.
    if (!agreementCheckout.isShown) {
      setAgreementCheckoutShown(agreementCheckout);
      mOnCheckClickListener.onClick(mExteriorInspectionCheckView);
    }
  }

  private void setAgreementCheckoutShown(AgreementCheckout agreementCheckout) {
    agreementCheckout.isShown = true;
    mAgreement.agreementCheckout = agreementCheckout;
    saveAgreement(mAgreement);
  }

  private void bind(final CheckoutRequirements requirements) {
    mExteriorInspectionCheckView
        .setChecked(requirements.exteriorInspectionCheckoutRequirement.isValid());
    mMileageCheckView
        .setChecked(requirements.mileageCheckoutRequirement.isValid());
    mGasLevelCheckView
        .setChecked(requirements.gasCheckoutRequirements.isValid());

    // The next button appears only when the whole set is valid for review; until then the
    // instructions show in its place.
    if (requirements.isValidForReview()) {
      mInstructionView.setVisibility(View.GONE);
      mNextButton.setVisibility(View.VISIBLE);
    } else {
      mInstructionView.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.GONE);
    }
  }

  private final View.OnClickListener mOnCheckClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      int id = view.getId();
      // The others problem is an activity on its own.
      if (id == R.id.check_other) {
        Intent intent = OtherProblemsCheckoutActivity.createIntent(getActivity(),
            mAgreement);

        startActivityForResult(intent, REQUEST_OTHER_PROBLEMS);
        return;
      }

      // For example, check_gas_level gives step 2, so CheckoutStepsActivity opens at the gas level
      // step, and its result comes back under REQUEST_EDIT_CHECKS.
      int step = mStepsMap.get(id);

      Intent intent = CheckoutStepsActivity
          .createIntent(getActivity(), mAgreement, step);

      startActivityForResult(intent, REQUEST_EDIT_CHECKS);
    }
  };
}
